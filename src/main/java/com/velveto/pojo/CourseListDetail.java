/*
 * A course's Catalog chapter list, shown by CourseCatalogListAdapter, together with the isOpen and
 * bind_company ints.
 */
package com.velveto.pojo;

import java.util.List;

public class CourseListDetail {
    private int isOpen;
    private int bind_company;
    private List<Catalog> list;

    public int getIsOpen() {
        return isOpen;
    }

    public int getBind_company() {
        return bind_company;
    }

    public List<Catalog> getList() {
        return list;
    }
}
