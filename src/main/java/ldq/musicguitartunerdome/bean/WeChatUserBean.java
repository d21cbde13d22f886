/*
 * Holds profile strings plus sex as an int, named openid, nickname and headimgurl in all
 * lowercase, so moving them into WeChatBean2 means mapping openid to open_id and nickname to
 * nick_name by hand.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 微信用户信息的返回。
 */
public class WeChatUserBean {
    private String openid;
    private String nickname;
    /**
     * Primitive int, 0 when never set, whereas WeChatBean2 keeps gender as a nullable Integer.
     */
    private int sex;
    private String city;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
