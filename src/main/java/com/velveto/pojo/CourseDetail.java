/*
 * A course's summary, banner and title strings, all read-only.
 */
package com.velveto.pojo;

public class CourseDetail {
    private String summary;
    private String banner;
    private String title;

    public String getSummary() {
        return summary;
    }

    public String getBanner() {
        return banner;
    }

    public String getTitle() {
        return title;
    }
}
