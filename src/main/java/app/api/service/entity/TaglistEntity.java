/*
 * Holds a tag's name in one public String field.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 标签
 */
public class TaglistEntity implements Serializable {
    public String name;
}
