/*
 * Holds phone and code strings, reg_type and device ints, and a version string; the ints read 0
 * and the strings null when unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 验证码注册/绑定手机号的请求体。
 */
public class RegBean {
    private String phone;
    private String code;
    /**
     * reg_type and device are plain ints with no range check here, so any value set is kept as is.
     */
    private int reg_type;
    private int device;
    private String version;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getReg_type() {
        return reg_type;
    }

    public void setReg_type(int reg_type) {
        this.reg_type = reg_type;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
