/*
 * Holds one page of sign-up records plus summary counts. The paging flag and the record list are
 * private with getters, while the three counts are public fields without getters. Every value is a
 * String.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报名数据：2503
 */
public class SignUpDataBean implements Serializable {
    private String hasNextPage;
    private List<JoinListBean> joinList;
    public String totalCount;
    public String noPayCount;
    public String noFinishCount;

    public String getHasNextPage() {
        return hasNextPage;
    }

    public List<JoinListBean> getJoinList() {
        return joinList;
    }

    /**
     * One record; commanderType and the three plural count fields are public, and the rest are
     * private with getters. The plural names differ from the page-level totalCount, noPayCount and
     * noFinishCount, so each pair is made up of two distinct fields.
     */
    public static class JoinListBean implements Serializable {
        private String joinId;
        private String name;
        private String mobile;
        private String userHead;
        private String statusText;
        private String isVerify;
        private String rewardState;
        public String commanderType;
        public String totalCounts;
        public String noPayCounts;
        public String noFinishCounts;

        public String getJoinId() {
            return joinId;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUserHead() {
            return userHead;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getIsVerify() {
            return isVerify;
        }

        public String getRewardState() {
            return rewardState;
        }
    }
}
