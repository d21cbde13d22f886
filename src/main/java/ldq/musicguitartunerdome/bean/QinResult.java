/*
 * Splits the reply data into two lists, current and nearby, under error_code and error_msg.
 * NearbyBean extends CurrentBean without adding anything, so both lists hold records of the same
 * shape, and a NearbyBean can be used wherever a CurrentBean is expected. Unlike the detail
 * result, data here is a single object that is null until set, and neither inner list has a
 * default.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 琴馆列表的返回：当前城市与附近。
 */
public class QinResult {
    private int error_code;
    private String error_msg;
    /**
     * Null when never set; getData().getCurrent() then throws NullPointerException, so check data
     * before walking either list.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both lists start null, so a missing list reads null while an empty one has size 0;
         * callers must handle both.
         */
        private List<CurrentBean> current;
        private List<NearbyBean> nearby;

        public List<CurrentBean> getCurrent() {
            return current;
        }

        public void setCurrent(List<CurrentBean> current) {
            this.current = current;
        }

        public List<NearbyBean> getNearby() {
            return nearby;
        }

        public void setNearby(List<NearbyBean> nearby) {
            this.nearby = nearby;
        }

        /**
         * Has no tel, operation_hours, describe or attachments: only id, name, avatar, vip, level,
         * the three location strings and tag images.
         */
        public static class CurrentBean {
            private int id;
            private String name;
            private String avatar;
            private int vip;
            private int level;
            private String province;
            private String city;
            private String address;
            /**
             * The capitalised name is kept as is; renaming it would change the key a name-based
             * mapper such as Gson reads.
             */
            private List<ViolinShopTagBean> ViolinShopTag;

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

            public List<ViolinShopTagBean> getViolinShopTag() {
                return ViolinShopTag;
            }

            public void setViolinShopTag(List<ViolinShopTagBean> ViolinShopTag) {
                this.ViolinShopTag = ViolinShopTag;
            }

            /**
             * Image-only tag entry nested inside CurrentBean, so NearbyBean records use this same
             * type for their tags.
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
        }

        /**
         * An empty subclass, so it differs from CurrentBean only as a type; any field added to
         * CurrentBean also appears here.
         */
        public static class NearbyBean extends CurrentBean {
        }
    }
}
