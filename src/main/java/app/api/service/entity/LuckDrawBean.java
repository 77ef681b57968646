package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 抽奖活动列表：2500
 */
public class LuckDrawBean implements Serializable {
    private List<PromotionListBean> promotionList;

    public List<PromotionListBean> getPromotionList() {
        return promotionList;
    }

    public static class PromotionListBean implements Serializable {
        private String promotionId36;
        private String title;
        private String posterImage;
        private String hits;
        private String join;
        private String date;
        private String status;
        private String statusText;
        private String cause;
        private String state;
        private String promotionUrl;

        public String getPromotionId36() {
            return promotionId36;
        }

        public String getTitle() {
            return title;
        }

        public String getPosterImage() {
            return posterImage;
        }

        public String getHits() {
            return hits;
        }

        public String getJoin() {
            return join;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getCause() {
            return cause;
        }

        public String getState() {
            return state;
        }

        public String getPromotionUrl() {
            return promotionUrl;
        }
    }
}
