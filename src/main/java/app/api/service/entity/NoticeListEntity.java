/*
 * Notice item whose fields are Strings defaulting to "", except isOpen, which starts as "0".
 */
package app.api.service.entity;

public class NoticeListEntity {

    public String noticeId = "";
    public String content = "";
    public String createDate = "";
    public String linkUrl = "";
    public String linkText = "";
    public String title = "";
    public String isRead = "";
    public String hasNextPage = "";
    public String isOpen = "0";
}
