/*
 * Response envelope for the ad list: error_code and error_msg report status, and data holds the
 * ads. LoadingActivity parses a cached copy of this with Gson. It reads only data, and uses each
 * item's id, image and url for the splash screen and its detail page.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 广告列表的返回。
 */
public class AdvertisementResult {
    private int error_code;
    private String error_msg;
    /**
     * Null when the JSON has no data key; LoadingActivity checks for null and empty before
     * indexing it.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        /**
         * The address Glide loads into the splash image, and the value passed on as the
         * "thumbnail" extra.
         */
        private String image;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
