/*
 * Holds a list of tune entries, each with name, tune and vote strings and seven string-setting
 * objects, OneString through SevenString. The six other setting types extend OneStringBean without
 * adding fields, so all seven share base, power and name and can be handled as OneStringBean.
 * DataBean and the settings implement Serializable, so a whole entry can go through Java
 * serialization.
 */
package ldq.musicguitartunerdome.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 曲目列表的返回，每首曲目带七根弦的定弦。
 */
public class SearchResult {
    /**
     * Initialised empty, so getData is non-null until setData(null); the outer class itself is not
     * Serializable, only its entries.
     */
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable works only because every field type is too: the strings and the seven setting
     * classes, which inherit Serializable from OneStringBean. A new field of a non-serializable
     * type would make writing an entry throw NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private String name;
        private String tune;
        /**
         * vote is a string, not a number, so it needs parsing before any arithmetic.
         */
        private String vote;
        /**
         * Each of the seven setting fields is null until set; the capitalised names are kept as
         * they stand because a name-based mapper such as Gson reads keys by field name.
         */
        private OneStringBean OneString;
        private TwoStringBean TwoString;
        private ThreeStringBean ThreeString;
        private FourStringBean FourString;
        private FiveStringBean FiveString;
        private SixStringBean SixString;
        private SevenStringBean SevenString;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTune() {
            return tune;
        }

        public void setTune(String tune) {
            this.tune = tune;
        }

        public String getVote() {
            return vote;
        }

        public void setVote(String vote) {
            this.vote = vote;
        }

        public OneStringBean getOneString() {
            return OneString;
        }

        public void setOneString(OneStringBean OneString) {
            this.OneString = OneString;
        }

        public TwoStringBean getTwoString() {
            return TwoString;
        }

        public void setTwoString(TwoStringBean TwoString) {
            this.TwoString = TwoString;
        }

        public ThreeStringBean getThreeString() {
            return ThreeString;
        }

        public void setThreeString(ThreeStringBean ThreeString) {
            this.ThreeString = ThreeString;
        }

        public FourStringBean getFourString() {
            return FourString;
        }

        public void setFourString(FourStringBean FourString) {
            this.FourString = FourString;
        }

        public FiveStringBean getFiveString() {
            return FiveString;
        }

        public void setFiveString(FiveStringBean FiveString) {
            this.FiveString = FiveString;
        }

        public SixStringBean getSixString() {
            return SixString;
        }

        public void setSixString(SixStringBean SixString) {
            this.SixString = SixString;
        }

        public SevenStringBean getSevenString() {
            return SevenString;
        }

        public void setSevenString(SevenStringBean SevenString) {
            this.SevenString = SevenString;
        }

        /**
         * base and power are separate ints that read 0 when unset; nothing here combines or checks
         * them.
         */
        public static class OneStringBean implements Serializable {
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

        /**
         * Empty subclasses give each string its own declared type while keeping one shape, so code
         * can treat any of them as a OneStringBean.
         */
        public static class TwoStringBean extends OneStringBean {
        }

        public static class ThreeStringBean extends OneStringBean {
        }

        public static class FourStringBean extends OneStringBean {
        }

        public static class FiveStringBean extends OneStringBean {
        }

        public static class SixStringBean extends OneStringBean {
        }

        public static class SevenStringBean extends OneStringBean {
        }
    }
}
