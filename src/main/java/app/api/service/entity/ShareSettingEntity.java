/*
 * Share settings for one promotion: title, poster image, description and URL, each defaulting to
 * "".
 */
package app.api.service.entity;

public class ShareSettingEntity {

    public String promotionId36 = "";
    public String title = "";
    public String posterImage = "";
    public String desc = "";
    public String promotionUrl = "";
}
