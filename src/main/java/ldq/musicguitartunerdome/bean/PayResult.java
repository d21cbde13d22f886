/*
 * Decodes the payment-order reply: error_code plus one data object with app_id, partnerid,
 * prepay_id, nonce_str, timestamp, package and sign, all strings. Gson's SerializedName binds the
 * one key Java cannot use as a field name. There is no error_msg field.
 */
package ldq.musicguitartunerdome.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信下单的返回（调起支付的参数）。
 */
public class PayResult {
    private int error_code;
    /**
     * Null until set; check it before reading any payment field.
     */
    private DataBean data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String app_id;
        private String partnerid;
        private String prepay_id;
        private String nonce_str;
        private String timestamp;
        /**
         * package is a reserved word in Java, so the field is named packageX and this annotation
         * makes Gson read and write it under the JSON key package.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Accessor names drop the X, so callers see a package property while the field keeps a
         * legal name.
         */
        public String getPackage() {
            return packageX;
        }

        public void setPackage(String packageX) {
            this.packageX = packageX;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
