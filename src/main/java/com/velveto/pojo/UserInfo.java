/*
 * A user's profile: uid, name, gender, mobile, avatar, address, idcard, qq, wx, the two edit-time
 * strings, company_id, and the bound company. name, gender, avatar, address, idcard, qq, wx and
 * both edit times have setters, so a loaded copy can be changed in place. uid, mobile, company_id
 * and company have only getters and keep their deserialized values.
 */
package com.velveto.pojo;

public class UserInfo {
    private int uid;
    private String name;
    private String gender;
    private String mobile;
    private String avatar;
    private String address;
    private String idcard;
    private String qq;
    private String wx;
    /**
     * Kept as strings exactly as received, with no date parsing here.
     */
    private String name_edittime;
    private String idcard_edittime;
    /**
     * A String, whereas BoundMechanism.getId returns an int, so comparing the two needs a
     * conversion.
     */
    private String company_id;
    /**
     * BoundMechanism is Parcelable, so the company can be passed on by itself. UserInfo itself
     * implements neither Parcelable nor Serializable.
     */
    private BoundMechanism company;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getName_edittime() {
        return name_edittime;
    }

    public void setName_edittime(String name_edittime) {
        this.name_edittime = name_edittime;
    }

    public String getIdcard_edittime() {
        return idcard_edittime;
    }

    public void setIdcard_edittime(String idcard_edittime) {
        this.idcard_edittime = idcard_edittime;
    }

    public String getCompany_id() {
        return company_id;
    }

    public BoundMechanism getCompany() {
        return company;
    }
}
