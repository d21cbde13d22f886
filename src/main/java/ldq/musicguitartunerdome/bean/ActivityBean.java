package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 活动/文章列表查询的请求体。
 */
public class ActivityBean {
    private int page;
    private int row;
    private String sort;
    private List<String> order_arr;
    private List<KeyArrBean> key_arr;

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
