/*
 * Holds phone, password and version strings, all null until set.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 手机号密码登录的请求体，password 为 MD5。
 */
public class LogBean {
    private String phone;
    private String password;
    private String version;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value as given; nothing here hashes it, so callers must pass the already computed
     * digest.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
