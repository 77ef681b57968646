/*
 * Read-only page of form results: a hasNextPage flag, property names, and join records with values
 * and user head.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 表单数据：2503
 */
public class H5DataBean implements Serializable {
    /**
     * Kept as a String rather than a boolean, so callers compare its text.
     */
    private String hasNextPage;
    private List<String> propertyNameList;
    private List<JoinListBean> joinList;

    public String getHasNextPage() {
        return hasNextPage;
    }

    public List<String> getPropertyNameList() {
        return propertyNameList;
    }

    public List<JoinListBean> getJoinList() {
        return joinList;
    }

    public static class JoinListBean implements Serializable {
        private String joinPromotionId;
        /**
         * Values are strings, and this bean does not tie their count to propertyNameList.
         */
        private List<String> joinValueList;
        private String userHead;

        public String getJoinPromotionId() {
            return joinPromotionId;
        }

        public List<String> getJoinValueList() {
            return joinValueList;
        }

        public String getUserHead() {
            return userHead;
        }
    }
}
