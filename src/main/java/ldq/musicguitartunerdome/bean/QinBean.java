/*
 * Holds page, row and city for a paged query; page and row read 0 and city reads null when left
 * unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 琴馆列表查询的请求体。
 */
public class QinBean {
    private int page;
    private int row;
    private String city;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
