/*
 * Holds the two ints sid and mid; GetShareImgBean has the same two plus uid, with no shared
 * supertype.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 网页 needShare 传来的分享参数。
 */
public class GetJsShareBean {
    private int sid;
    private int mid;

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
}
