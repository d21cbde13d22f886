/*
 * Carries two ints, act_id and type; both read 0 when never set, and nothing here checks either
 * value.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 收藏/取消收藏的请求体。
 */
public class CollectBean {
    private int act_id;
    private int type;

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
