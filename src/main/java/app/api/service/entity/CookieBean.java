/*
 * Mutable bean for three cookie values, with private fields behind getters and setters. Nothing is
 * initialized, so each getter returns null until its setter has run.
 */
package app.api.service.entity;

public class CookieBean {

    private String clientId;
    private String loginUserSign;
    private String userId36;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLoginUserSign() {
        return loginUserSign;
    }

    public void setLoginUserSign(String loginUserSign) {
        this.loginUserSign = loginUserSign;
    }

    public String getUserId36() {
        return userId36;
    }

    public void setUserId36(String userId36) {
        this.userId36 = userId36;
    }
}
