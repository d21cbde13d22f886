/*
 * Takes the same page, row, sort and key_arr as CommonBean but has no order_arr. It does not
 * extend CommonBean, so it cannot be passed where a CommonBean is expected.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 首页弹窗广告查询的请求体。
 */
public class HomeAdaBean {
    private int page;
    private int row;
    private String sort;
    /**
     * Null until set; the getter returns the stored list itself.
     */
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

    public List<KeyArrBean> getKey_arr() {
        return key_arr;
    }

    public void setKey_arr(List<KeyArrBean> key_arr) {
        this.key_arr = key_arr;
    }

    /**
     * Keyword/value filter pair with the same shape as CommonBean.KeyArrBean, yet a distinct
     * class.
     */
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
