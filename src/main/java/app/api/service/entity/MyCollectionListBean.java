/*
 * Holds one page of the user's collection: a String next-page flag and a list of entries, each
 * with an id, title, poster image, url and tag.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏：2509
 */
public class MyCollectionListBean implements Serializable {
    private String hasNextPage;
    private List<ListBean> list;

    public String getHasNextPage() {
        return hasNextPage;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String id;
        private String title;
        private String posterImage;
        private String url;
        /**
         * Starts as "0", so getTag returns that instead of null when nothing has set it; setTag is
         * the only setter on an entry.
         */
        private String tag = "0";

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPosterImage() {
            return posterImage;
        }

        public String getUrl() {
            return url;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
