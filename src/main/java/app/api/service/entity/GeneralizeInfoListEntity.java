/*
 * Serializable promotion entry holding only its url.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 我的推广：活动
 */
public class GeneralizeInfoListEntity implements Serializable {
    public String url;
}
