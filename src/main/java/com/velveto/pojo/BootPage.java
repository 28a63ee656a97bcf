/*
 * Holds the single image string of the boot page.
 */
package com.velveto.pojo;

public class BootPage {
    private String image;

    public String getImage() {
        return image;
    }
}
