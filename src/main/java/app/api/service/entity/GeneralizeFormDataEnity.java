/*
 * Serializable participant record with a name and mobile number.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 推广表单数据
 */
public class GeneralizeFormDataEnity implements Serializable {
    public String name;
    public String mobile;
}
