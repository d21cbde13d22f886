/*
 * Holds a title and a video address as plain Strings; setters store and getters return them
 * unchanged, with no check of the address format.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 网页 needPlay 传来的视频。
 */
public class VideoBean {
    private String title;
    private String videoURL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
