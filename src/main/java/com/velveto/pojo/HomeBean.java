/*
 * Bundles the content of one home page response: a list of Catalog entries, a list of Banner items
 * and a single Banner stored as ad. Each field is null until its setter runs.
 */
package com.velveto.pojo;

import java.util.List;

public class HomeBean {
    private List<Catalog> course;
    private List<Banner> banner;
    /**
     * A single Banner, not a list, unlike banner above.
     */
    private Banner ad;

    public List<Catalog> getCourse() {
        return course;
    }

    public void setCourse(List<Catalog> course) {
        this.course = course;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public Banner getAd() {
        return ad;
    }

    public void setAd(Banner ad) {
        this.ad = ad;
    }
}
