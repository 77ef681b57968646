package app.api.service.entity;

/**
 * All three fields default to "", so none reads null unless assigned.
 */
public class SplashImageEntity {

    public String img = "";
    public String type = "";
    public String clickUrl = "";
}
