/*
 * Holds base, power and name with the same shape as SearchResult.DataBean.OneStringBean, but the
 * classes are unrelated and this one is not Serializable, so values must be copied field by field.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 链接参数中一根弦的定弦。
 */
public class StringBean {
    private int base;
    private int power;
    private String name;

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
