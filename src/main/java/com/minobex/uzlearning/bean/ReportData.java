/*
 * Plain holder for a grade string and a url string, both null until set; not Serializable.
 */
package com.minobex.uzlearning.bean;

public class ReportData {

    private String grade;
    private String url;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
