/*
 * Holds receipt, system_type, money and gold for one top-up order; the ints read 0 and the strings
 * null when left unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 充值下单（微信/支付宝）的请求体。
 */
public class PayBean {
    private String receipt;
    private int system_type;
    /**
     * money is a string while gold is an int; the two are set independently and never checked
     * against each other here.
     */
    private String money;
    private int gold;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public int getSystem_type() {
        return system_type;
    }

    public void setSystem_type(int system_type) {
        this.system_type = system_type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
