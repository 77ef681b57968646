/*
 * Describes one template in a list through public fields that callers read directly.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 模板列表项
 */
public class TemplateListEntity implements Serializable {
    /**
     * price is the only int field; name, image and the rest are Strings and have no defaults.
     */
    public String name;
    public String image;
    /**
     * 价格（互豆），0为免费
     */
    public int price;
    /**
     * 活动类型 1:H5 2:报名 3:抽奖
     */
    public String promotiontype;
    /**
     * 使用次数
     */
    public String use;
    /**
     * 模板页面
     */
    public String appUrl;
    /**
     * 模板ID
     */
    public String dataId;
    public String dataType;
}
