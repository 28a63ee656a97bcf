/*
 * Data for the about page: a logo, a name, links to a description page and an agreement page, qq
 * and wx values, and a website. It has only getters, so each field is set during deserialization
 * and stays null when the response leaves it out.
 */
package com.velveto.pojo;

public class AboutUs {
    private String logo;
    private String name;
    private String descript_url;
    private String agreement_url;
    private String qq;
    private String wx;
    private String website;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getDescript_url() {
        return descript_url;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public String getQq() {
        return qq;
    }

    public String getWx() {
        return wx;
    }

    public String getWebsite() {
        return website;
    }
}
