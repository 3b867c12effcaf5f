/*
 * Holds a face-detect reply: result carries age, emotion, face type and its analysis, all as
 * strings. The analysed picture travels alongside the reply in file, which the app sets itself so
 * that the picture and its result stay together.
 */
package com.lanritec.huanfaxing.http.result;

import java.io.File;

/**
 * Face-detect payload. file is the analysed picture, attached by the app (not part of the reply).
 */
public class AnylyzeResult {

    private ResultBean result;

    /**
     * Serialisers such as Gson skip transient fields. A reply therefore never fills file, and it
     * stays null until setFile is called.
     */
    private transient File file;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public static class ResultBean {
        /**
         * Text, not a number, so a value like "25" must be parsed before it can be compared.
         */
        private String age;
        private String faceEmotion;
        private String faceType;
        private String faceTypeAnalyse;

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getFaceEmotion() {
            return faceEmotion;
        }

        public void setFaceEmotion(String faceEmotion) {
            this.faceEmotion = faceEmotion;
        }

        public String getFaceType() {
            return faceType;
        }

        public void setFaceType(String faceType) {
            this.faceType = faceType;
        }

        public String getFaceTypeAnalyse() {
            return faceTypeAnalyse;
        }

        public void setFaceTypeAnalyse(String faceTypeAnalyse) {
            this.faceTypeAnalyse = faceTypeAnalyse;
        }
    }
}
