/*
 * A name and value string pair. Being Serializable, lists of them can be carried as extras.
 */
package com.velveto.pojo;

import java.io.Serializable;

public class Property implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
