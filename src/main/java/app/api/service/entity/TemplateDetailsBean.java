/*
 * Holds a template's details as six private Strings: designer head, title, share content, share
 * url, poster image and promotion type.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 模板详情
 */
public class TemplateDetailsBean implements Serializable {
    /**
     * Every field here has a getter and no setter, so values cannot be changed through this class.
     */
    private String templateDesignerHead;
    private String templateTitle;
    private String templateShareContent;
    private String templateShareUrl;
    private String templatePosterImage;
    private String promotionType;

    public String getTemplateDesignerHead() {
        return templateDesignerHead;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public String getTemplateShareContent() {
        return templateShareContent;
    }

    public String getTemplateShareUrl() {
        return templateShareUrl;
    }

    public String getTemplatePosterImage() {
        return templatePosterImage;
    }

    public String getPromotionType() {
        return promotionType;
    }
}
