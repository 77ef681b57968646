/*
 * Followed tag entry. Only tagId and tag_id default to ""; notice, isOnclick and isShow start
 * null, and isSelect starts at 0.
 */
package app.api.service.entity;

public class MessageFollow {

    public String tagId = "";
    public String tag_id = "";
    public String notice;
    public int isSelect;
    public String isOnclick;
    public String isShow;
}
