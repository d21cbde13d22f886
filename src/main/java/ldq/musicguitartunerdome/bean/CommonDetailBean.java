/*
 * Pairs the id of the item to look up with a uid; both are ints and read 0 when left unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 详情查询的请求体。
 */
public class CommonDetailBean {
    private int id;
    private int uid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
