/*
 * Holds one data list of DataBean entries. Each entry has its own id plus the same act_id and type
 * that CollectBean carries, so an entry can be turned back into a CollectBean by copying those two
 * ints. Unlike several other result classes, there are no error_code or error_msg fields.
 */
package ldq.musicguitartunerdome.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表的返回。
 */
public class CollectResult {
    /**
     * Starts as an empty ArrayList, so getData returns a non-null list unless setData(null) is
     * called; the getter hands out the live list, so a caller that changes it changes this object.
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
        private int act_id;
        private int type;
        private String name;
        private String describe;
        private String image;
        /**
         * created_at is kept as a raw string; nothing here parses it into a date.
         */
        private String created_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
