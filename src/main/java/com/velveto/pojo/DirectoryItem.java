/*
 * A node of a directory tree: id, name, image and child nodes of the same type. Being
 * Serializable, the whole subtree is written along with the node.
 */
package com.velveto.pojo;

import java.io.Serializable;
import java.util.List;

public class DirectoryItem implements Serializable {
    private int id;
    private String name;
    private String image;
    private List<DirectoryItem> childs;
    /**
     * The only field with a setter. Its value is serialized too, so a copied tree keeps the marks
     * already set.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<DirectoryItem> getChilds() {
        return childs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
