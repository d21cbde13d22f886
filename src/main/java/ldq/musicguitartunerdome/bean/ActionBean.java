/*
 * Carries four integers for an action report and has only getters and setters; any field left
 * unset stays 0, the int default.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 操作上报（/api/appaction）的请求体。
 */
public class ActionBean {
    private int id;
    private int action;
    private int type;
    private int uid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
