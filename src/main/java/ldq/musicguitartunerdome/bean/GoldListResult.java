/*
 * Lists top-up options, each pairing an int gold amount with a balance string, under error_code
 * and error_msg.
 */
package ldq.musicguitartunerdome.bean;

import java.util.List;

/**
 * 充值套餐列表的返回。
 */
public class GoldListResult {
    private int error_code;
    private String error_msg;
    /**
     * Unlike several other result lists here, this one has no initial value, so getData returns
     * null until set.
     */
    private List<DataBean> data;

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

    public static class DataBean {
        private int gold;
        /**
         * balance is a string, not a number, so any arithmetic on it needs parsing first.
         */
        private String balance;

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
