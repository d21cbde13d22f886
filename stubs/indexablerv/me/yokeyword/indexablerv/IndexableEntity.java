// Stand-in for me.yokeyword.indexablerv.IndexableEntity (indexablerv library): own code written
// from the app's callers (bean.CityBean implements it). getFieldIndexBy() is the text a row is
// indexed by; the list hands back its pinyin through setFieldPinyinIndexBy().
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
