/*
 * Response envelope for the video ad list, with the same error_code, error_msg and data shape as
 * AdvertisementResult but richer items. Each item carries an id, a pid region marker, a video
 * path, a target url, a title and a closeTime. The class only holds these values. Missing JSON
 * keys leave the int fields at 0 and the String fields null, and a pid of 0 is the nationwide
 * case.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 视频广告列表的返回，pid 为 0 表示全国投放。
 */
public class AdvertisementVideoResult {
    private int error_code;
    private String error_msg;
    /**
     * Null when the response has no data key, so callers must check before iterating.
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
        private int pid;
        private String videoPath;
        private String url;
        private String title;
        private int closeTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCloseTime() {
            return closeTime;
        }

        public void setCloseTime(int closeTime) {
            this.closeTime = closeTime;
        }
    }
}
