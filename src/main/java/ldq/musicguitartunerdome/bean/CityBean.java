/*
 * One row in the city picker. city, province and pinyin are filled from the CSV file. The index
 * library reads getFieldIndexBy to group rows and may write back through the two setters.
 */
package ldq.musicguitartunerdome.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 城市选择列表的一项，按城市名建立索引。
 */
public class CityBean implements IndexableEntity {
    private String city;
    private String province;
    private String pinyin;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getFieldIndexBy() {
        // 有拼音时按拼音建索引(多音字城市如厦门、长沙)
        return pinyin != null ? pinyin : city;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Overwrites city, not pinyin, with whatever value the index library passes.
        this.city = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
