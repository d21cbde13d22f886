/*
 * Wraps a list of shop records under error_code and error_msg. Each record carries id, name,
 * avatar, vip and level, address fields, tel, operation_hours and describe, plus two nested lists:
 * tag images and attachments. The outer list starts empty, but both nested lists stay null until
 * set, so code walking into a record must check them. The nested classes are separate from the
 * same-named ones in QinResult, so records from the two replies do not share types.
 */
package ldq.musicguitartunerdome.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 琴馆详情/搜索的返回。
 */
public class QinGuanDetailResult {
    private int error_code;
    private String error_msg;
    /**
     * Initialised empty, so getData is non-null unless setData(null) is called; the getter returns
     * this same list, not a copy.
     */
    private List<DataBean> data = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Shares its first fields with QinResult.DataBean.CurrentBean but adds tel, operation_hours,
     * describe and Attachment; neither class extends the other.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String avatar;
        private int vip;
        private int level;
        private String province;
        private String city;
        private String address;
        private String tel;
        /**
         * operation_hours is free text; nothing here parses it into times.
         */
        private String operation_hours;
        private String describe;
        /**
         * The capitalised field names are kept as they stand; under a name-based mapper such as
         * Gson, renaming them to camel case would change which key is read.
         */
        private List<ViolinShopTagBean> ViolinShopTag;
        /**
         * Null when never set, unlike the outer data list.
         */
        private List<AttachmentBean> Attachment;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getOperation_hours() {
            return operation_hours;
        }

        public void setOperation_hours(String operation_hours) {
            this.operation_hours = operation_hours;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        /**
         * Returns the stored list or null; no empty list is made on demand.
         */
        public List<ViolinShopTagBean> getViolinShopTag() {
            return ViolinShopTag;
        }

        public void setViolinShopTag(List<ViolinShopTagBean> ViolinShopTag) {
            this.ViolinShopTag = ViolinShopTag;
        }

        public List<AttachmentBean> getAttachment() {
            return Attachment;
        }

        public void setAttachment(List<AttachmentBean> Attachment) {
            this.Attachment = Attachment;
        }

        /**
         * Holds only an image string; it is a different class from QinResult's ViolinShopTagBean
         * even though the shape is the same.
         */
        public static class ViolinShopTagBean {
            private String image;

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }

        /**
         * Each attachment has an id, a file string, and two int codes, type and special_type,
         * which both read 0 when unset.
         */
        public static class AttachmentBean {
            private int id;
            private String file;
            private int type;
            /**
             * special_type is independent of type; nothing here ties one to the other.
             */
            private int special_type;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getFile() {
                return file;
            }

            public void setFile(String file) {
                this.file = file;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getSpecial_type() {
                return special_type;
            }

            public void setSpecial_type(int special_type) {
                this.special_type = special_type;
            }
        }
    }
}
