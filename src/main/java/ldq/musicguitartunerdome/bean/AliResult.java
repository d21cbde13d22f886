/*
 * Response for creating a payment order: error_code reports status, and data is the order string,
 * kept unparsed.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 支付宝下单的返回，data 为订单信息字符串。
 */
public class AliResult {
    private int error_code;
    private String data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
