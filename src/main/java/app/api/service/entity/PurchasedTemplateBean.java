/*
 * Holds one page of purchased templates: a String next-page flag and a list of entries, each with
 * an id, title, poster image, use value and template url.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已购模板：2517
 */
public class PurchasedTemplateBean implements Serializable {
    private String hasNextPage;
    private List<TemplateListBean> templateList;

    public String getHasNextPage() {
        return hasNextPage;
    }

    public List<TemplateListBean> getTemplateList() {
        return templateList;
    }

    /**
     * Read-only entry in which every field is a String exposed by a getter with no setter.
     */
    public static class TemplateListBean implements Serializable {
        private String id;
        private String title;
        private String posterImage;
        private String use;
        private String temUrl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPosterImage() {
            return posterImage;
        }

        public String getUse() {
            return use;
        }

        public String getTemUrl() {
            return temUrl;
        }
    }
}
