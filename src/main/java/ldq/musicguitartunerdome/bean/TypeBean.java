/*
 * Wraps a single int type that reads 0 when unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 用户量操作统计的请求体。
 */
public class TypeBean {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
