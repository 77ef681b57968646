/*
 * Read-only list of help-for-free templates, each with id, url, title, poster image, state, help
 * counts and the users who helped.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 助力免费得模板：2806
 */
public class InviteFriendsDataBean implements Serializable {
    /**
     * No setter, so the list stays null unless the field is written directly, such as by
     * reflective deserialization.
     */
    private List<TemplateHelpListBean> templateHelpList;

    public List<TemplateHelpListBean> getTemplateHelpList() {
        return templateHelpList;
    }

    public static class TemplateHelpListBean implements Serializable {
        private String id;
        private String url;
        private String title;
        private String posterImage;
        /**
         * state, helpNum and needNum are strings, so any numeric comparison must parse them first.
         */
        private String state;
        private String helpNum;
        private String needNum;
        /**
         * Helper users attached to this template, null until set.
         */
        private List<UserHelpListBean> userHelpList;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getPosterImage() {
            return posterImage;
        }

        public String getState() {
            return state;
        }

        public String getHelpNum() {
            return helpNum;
        }

        public String getNeedNum() {
            return needNum;
        }

        public List<UserHelpListBean> getUserHelpList() {
            return userHelpList;
        }

        /**
         * head has a getter and setter, but name has only a setter, so name cannot be read back
         * through this class.
         */
        public static class UserHelpListBean implements Serializable {
            private String head;
            private String name;

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
