/*
 * Holds the access_token and openid strings under those exact snake_case and lowercase names, and
 * each getter returns just what its setter stored.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 微信 access_token 的返回。
 */
public class WeChatBean {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
