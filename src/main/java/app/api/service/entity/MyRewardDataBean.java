/*
 * Holds one page of rewards: a String next-page flag and a list of entries, each giving a name,
 * head and coin value as Strings.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的奖励：2807
 */
public class MyRewardDataBean implements Serializable {
    private String hasNextPage;
    private List<UserRewardsBean> userRewards;

    public String getHasNextPage() {
        return hasNextPage;
    }

    public List<UserRewardsBean> getUserRewards() {
        return userRewards;
    }

    /**
     * Read-only entry with getters and no setters, so its values cannot be changed through this
     * class.
     */
    public static class UserRewardsBean implements Serializable {
        private String name;
        private String head;
        private String coin;

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }

        public String getCoin() {
            return coin;
        }
    }
}
