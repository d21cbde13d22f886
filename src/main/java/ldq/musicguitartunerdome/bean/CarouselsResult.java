/*
 * Response envelope for the carousel list, with error_code, error_msg and data. Each slide has an
 * id, image, title, url and action_type. The class only holds them; the caller decides whether a
 * slide opens an in-app page or the browser. Missing JSON keys leave strings null and ints 0, so
 * an action_type of 0 matches neither documented value.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 轮播图列表的返回，action_type 1 内容页 2 浏览器。
 */
public class CarouselsResult {
    private int error_code;
    private String error_msg;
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
        private String image;
        private String title;
        private String url;
        /**
         * The class does not check this value; callers branch on it.
         */
        private int action_type;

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getAction_type() {
            return action_type;
        }

        public void setAction_type(int action_type) {
            this.action_type = action_type;
        }
    }
}
