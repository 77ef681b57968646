/*
 * Image reference with a URL and its id. Both fields are package-private, default to "", and are
 * read and written through getters and setters.
 */
package app.api.service.entity;

public class ImagePickerEntity {
    String Url = "";
    String urlId = "";

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}
