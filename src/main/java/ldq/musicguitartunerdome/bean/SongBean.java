package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 曲目/琴馆列表查询的请求体，preloads 为需要一并返回的关联。
 */
public class SongBean {
    private int page;
    private int row;
    private String sort;
    private List<String> order_arr;
    private List<KeyArrBean> key_arr;
    private String[] preloads;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public List<String> getOrder_arr() {
        return order_arr;
    }

    public void setOrder_arr(List<String> order_arr) {
        this.order_arr = order_arr;
    }

    public List<KeyArrBean> getKey_arr() {
        return key_arr;
    }

    public void setKey_arr(List<KeyArrBean> key_arr) {
        this.key_arr = key_arr;
    }

    public String[] getPreloads() {
        return preloads;
    }

    public void setPreloads(String[] preloads) {
        this.preloads = preloads;
    }

    public static class KeyArrBean {
        private String keyword;
        private String value;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
