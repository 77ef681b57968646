/*
 * Holds a template's share flag and its needed and received help counts, all as Strings, plus a
 * list of helpers.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 模板是否可助力获得：2801
 */
public class IsShareTemplateBean implements Serializable {
    private String isShare;
    private String needNum;
    private String helpNum;
    private List<UserHelpListBean> userHelpList;

    public String getIsShare() {
        return isShare;
    }

    public String getNeedNum() {
        return needNum;
    }

    public String getHelpNum() {
        return helpNum;
    }

    public List<UserHelpListBean> getUserHelpList() {
        return userHelpList;
    }

    /**
     * One helper; name has a setter but no getter, so it cannot be read back through this class.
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
