/*
 * Pairs a name string with a rate held as a double, so fractional values keep their decimals; rate
 * reads 0.0 when unset.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 页面返回的 jsresult 数组的一项：音名与频率。
 */
public class JsBeanResult {
    private String name;
    private double rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
