/*
 * One answer option for an exam question: its text, id and chosen flag; setFlag and setItem chain,
 * while setId returns void.
 */
package com.velveto.pojo;

public class Selection {
    //选择栏目的flag,是否选中该栏目//默认false
    private boolean flag;
    private String item;
    private int id;

    public boolean isFlag() {
        return flag;
    }

    public Selection setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public String getItem() {
        return item;
    }

    public Selection setItem(String item) {
        this.item = item;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
