/*
 * Holds one key string and one val string; both stay null until set, and nothing here checks
 * either.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 网页 readStorage/writeStorage 传来的键值。
 */
public class SearchBean {
    private String key;
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
