/*
 * Pairs a HomeBean with a FreeCourse list in two public, directly assigned fields.
 */
package com.velveto.pojo;

import java.util.List;

public class ZipModel {
    public HomeBean homeBean;
    public List<FreeCourse> items;
}
