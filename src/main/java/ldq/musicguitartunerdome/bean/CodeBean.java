/*
 * Request body for sending an SMS code: the target phone number and an integer type.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 发送短信验证码的请求体。
 */
public class CodeBean {
    private String phone;
    private int type;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
