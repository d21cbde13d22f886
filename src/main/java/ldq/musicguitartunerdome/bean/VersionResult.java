/*
 * Holds a version-check reply: an error code and message, then a DataBean whose state flag and
 * nested InstallerBean carry the result. The three levels are static nested classes that only
 * store values, so a caller walking getData().getInstaller().getUrl() must null-check each step.
 */
package ldq.musicguitartunerdome.bean;

/**
 * 版本检查的返回，state 为 true 表示已是最新。
 */
public class VersionResult {
    private int error_code;
    private String error_msg;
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
         * Primitive boolean, false unless set, so an unset state reads the same as an explicit
         * false.
         */
        private boolean state;
        /**
         * Null until setInstaller is called; version and url inside it are plain Strings with no
         * parsing or comparison here.
         */
        private InstallerBean installer;

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public InstallerBean getInstaller() {
            return installer;
        }

        public void setInstaller(InstallerBean installer) {
            this.installer = installer;
        }

        public static class InstallerBean {
            private String version;
            private String url;

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
