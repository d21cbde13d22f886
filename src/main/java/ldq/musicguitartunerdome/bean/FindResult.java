/*
 * Holds a list of entries that share one shape whatever their kind, so only the type int tells
 * them apart. No error_code or error_msg sits beside the list.
 */
package ldq.musicguitartunerdome.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动/文章列表的返回，type 1 活动 2 文章。
 */
public class FindResult {
    /**
     * Initialised to an empty list, so a reply without data still gives a non-null, empty list;
     * setData(null) undoes that.
     */
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private int type;
        private String name;
        private String image;
        private String describe;
        /**
         * created_at stays a raw string; no date parsing happens here.
         */
        private String created_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
