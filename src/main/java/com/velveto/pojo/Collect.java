/*
 * One page of list results of type T, with int total and bind_company values beside the list.
 */
package com.velveto.pojo;

import java.util.List;

public class Collect<T> {
    private List<T> list;
    private int total;
    private int bind_company;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getBind_company() {
        return bind_company;
    }
}
