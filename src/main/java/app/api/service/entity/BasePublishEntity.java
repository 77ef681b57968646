/*
 * Serializable publish content; each of its three fields is a String defaulting to "" rather than
 * null.
 */
package app.api.service.entity;

import java.io.Serializable;

public class BasePublishEntity implements Serializable {

    public String details = "";
    public String poster_image = "";
    public String isNewAppContent = "";
}
