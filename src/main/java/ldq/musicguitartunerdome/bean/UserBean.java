/*
 * Request holder whose fields are filled through setters before the object is sent, with each
 * getter returning exactly what its setter stored and no checks or conversion. Every numeric field
 * is a boxed Integer, so a field that was never set stays null, unlike the primitive ints in the
 * response classes.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 用户信息查询/修改、签到、推荐码、设置密码的请求体，未设置的字段不发送。
 */
public class UserBean {
    /**
     * Null until setId is called, so null rather than 0 is what marks an id as unset.
     */
    private Integer id;
    private String nickName;
    private String image;
    private Integer gender;
    private Integer age;
    private Integer qinage;
    private String address;
    private String city;
    /**
     * open_id and from_code keep snake_case names while nickName is camelCase, so the two styles
     * would give different keys if serialized by field name.
     */
    private String open_id;
    private String from_code;
    private String phone;
    private String code;
    /**
     * password and password2 are plain Strings with no validation here; the 6 to 16 length rule
     * lives in Check.checkPassword.
     */
    private String password;
    private String password2;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getQinage() {
        return qinage;
    }

    public void setQinage(Integer qinage) {
        this.qinage = qinage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getFrom_code() {
        return from_code;
    }

    public void setFrom_code(String from_code) {
        this.from_code = from_code;
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }
}
