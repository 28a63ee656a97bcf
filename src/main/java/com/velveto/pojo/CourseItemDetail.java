/*
 * A lesson's detail: its CourseItemHead plus a list of Property name and value pairs.
 */
package com.velveto.pojo;

import java.util.List;

public class CourseItemDetail {
    private CourseItemHead item;
    private List<Property> props;

    public CourseItemHead getItem() {
        return item;
    }

    public List<Property> getProps() {
        return props;
    }
}
