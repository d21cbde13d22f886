/*
 * Holds error_code, error_msg and a single data object whose only field is the img string.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 分享海报的返回。
 */
public class GetShareImgResult {
    private int error_code;
    private String error_msg;
    /**
     * Null until set, so calling getData().getImg() without a check throws NullPointerException
     * when data was never filled in.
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

    public static class DataBean {
        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
