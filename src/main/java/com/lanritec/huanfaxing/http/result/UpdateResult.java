/*
 * Holds the base-configuration reply. The version data sits two levels deep, at
 * result.versionInfoVo, with the version string, release notes, a forced-update flag and a
 * download link.
 */
package com.lanritec.huanfaxing.http.result;

/**
 * Base configuration: the latest app version.
 */
public class UpdateResult {

    /**
     * Null when the reply has no result object, so reading the version takes two null checks: this
     * field and then versionInfoVo.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private VersionInfoVoBean versionInfoVo;

        public VersionInfoVoBean getVersionInfoVo() {
            return versionInfoVo;
        }

        public void setVersionInfoVo(VersionInfoVoBean versionInfoVo) {
            this.versionInfoVo = versionInfoVo;
        }
    }

    /**
     * Declared beside ResultBean rather than inside it; it is still the type of
     * ResultBean.versionInfoVo.
     */
    public static class VersionInfoVoBean {
        private String version;
        private String content;
        /**
         * A primitive boolean, so a missing key reads as false and the update is treated as
         * optional. Its accessors are isForceUp and setForceUp.
         */
        private boolean isForceUp;
        private String linkUrl;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isForceUp() {
            return isForceUp;
        }

        public void setForceUp(boolean forceUp) {
            isForceUp = forceUp;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
