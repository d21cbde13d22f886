/*
 * Extends CommonBean with a preloads string array, so it also carries every paging and filter
 * field; preloads is null until set.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 曲目/琴馆列表查询的请求体，preloads 为需要一并返回的关联。
 */
public class SongBean extends CommonBean {
    private String[] preloads;

    public String[] getPreloads() {
        return preloads;
    }

    public void setPreloads(String[] preloads) {
        this.preloads = preloads;
    }
}
