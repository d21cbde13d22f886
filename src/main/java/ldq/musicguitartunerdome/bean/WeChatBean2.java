/*
 * Request holder carrying open_id, image, city, gender and nick_name together with reg_type,
 * device and version. Setters store values unchanged; nothing here fills in defaults or checks the
 * values.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 微信登录的请求体。
 */
public class WeChatBean2 {
    private String open_id;
    private String image;
    private String city;
    /**
     * gender is a boxed Integer and may stay null, while reg_type and device below are primitive
     * ints and read 0 when never set.
     */
    private Integer gender;
    private String nick_name;
    private int reg_type;
    private int device;
    /**
     * version is free text; no format is checked here.
     */
    private String version;

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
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
