/*
 * Response holder with an error code and message at the top level and a nested DataBean carrying
 * the user's profile, token and counters. Neither class reads or checks its values; any use of
 * error_code or the token happens in callers. Because DataBean uses primitive int and boolean
 * fields, a field that is never set reads as 0 or false, not null, so callers cannot tell an
 * absent value from a real zero.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 用户信息的返回（登录、注册、查询、修改、签到、调音奖励）。
 */
public class UserResult {
    /**
     * Primitive int, so it is 0 until setError_code runs, and an unset code looks the same as a
     * code of 0.
     */
    private int error_code;
    private String error_msg;
    /**
     * Null until setData is called, so callers must null-check before reaching nested values such
     * as getData().getToken().
     */
    private DataBean data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an outer UserResult instance; it keeps
     * profile fields and account counters in one flat object.
     */
    public static class DataBean {
        private int id;
        private String token;
        /**
         * nick_name is snake_case here while the request class UserBean names its field nickName,
         * so the two classes do not share key names for the nickname.
         */
        private String nick_name;
        private String phone;
        private String image;
        private int gender;
        private int age;
        private int qinage;
        private String city;
        private String address;
        private String from_code;
        private String open_id;
        /**
         * gold, integral, level, max, min, vip_state and count are primitive ints and default to 0
         * when never set.
         */
        private int gold;
        private int integral;
        private int level;
        private int max;
        private int min;
        private int vip_state;
        private String vip_time;
        /**
         * Primitive boolean, false until setSign(true); its getter uses the isSign form for
         * booleans rather than getSign.
         */
        private boolean sign;
        private String url;
        private int count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getQinage() {
            return qinage;
        }

        public void setQinage(int qinage) {
            this.qinage = qinage;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getFrom_code() {
            return from_code;
        }

        public void setFrom_code(String from_code) {
            this.from_code = from_code;
        }

        public String getOpen_id() {
            return open_id;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getVip_state() {
            return vip_state;
        }

        public void setVip_state(int vip_state) {
            this.vip_state = vip_state;
        }

        public String getVip_time() {
            return vip_time;
        }

        public void setVip_time(String vip_time) {
            this.vip_time = vip_time;
        }

        public boolean isSign() {
            return sign;
        }

        public void setSign(boolean sign) {
            this.sign = sign;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
