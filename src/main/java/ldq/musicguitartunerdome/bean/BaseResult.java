/*
 * Generic response envelope whose data is a plain string. Callers compare or parse it themselves,
 * so a status comes back as text rather than a boolean.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 通用返回，data 为字符串（如收藏状态 "true"）。
 */
public class BaseResult {
    private int error_code;
    private String error_msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
