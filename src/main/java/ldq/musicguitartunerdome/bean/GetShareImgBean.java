/*
 * Holds sid, mid and uid as ints; sid and mid match GetJsShareBean field for field, but the
 * classes are unrelated, so values must be copied across.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 生成分享海报的请求体。
 */
public class GetShareImgBean {
    private int sid;
    private int mid;
    private int uid;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
