/*
 * Pairs error_code and error_msg with a data list whose entries carry only an id and a thumbnail
 * string; error_code reads 0 when never set.
 */
package ldq.musicguitartunerdome.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 指法教程列表的返回。
 */
public class FingeringResult {
    private int error_code;
    private String error_msg;
    /**
     * Starts empty, so getData returns an empty list rather than null until setData(null) is
     * called.
     */
    private List<DataBean> data = new ArrayList<>();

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

    /**
     * Each entry holds nothing beyond id and thumbnail; any other value has nowhere to be stored
     * in this class.
     */
    public static class DataBean {
        private int id;
        private String thumbnail;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
