/*
 * An exam's title and its rules, given as a string array.
 */
package com.velveto.pojo;

public class CourseItemExamDetail {
    private String title;
    private String[] rules;

    public String getTitle() {
        return title;
    }

    public String[] getRules() {
        return rules;
    }
}
