/*
 * Plain data holder for a catalog entry: text fields such as title, summary and image_list, plus
 * int counters and flags. Setters for icon, title, state and count return this so they can be
 * chained, while the others return void and end a chain. No field is checked or derived; each
 * getter returns exactly what was last set.
 */
package com.velveto.pojo;

public class Catalog {
    private String icon;
    private String title;
    /**
     * Like every int field here, this reads as 0 until it is set.
     */
    private int state;
    private String summary;
    private int count;
    private int id;
    /**
     * Kept as one String; nothing in this class splits it into separate entries.
     */
    private String image_list;
    private int learn;
    private int is_pass;
    private int passNum;
    private int userPass;
    private int free;

    public String getIcon() {
        return icon;
    }

    /**
     * Returns this, so calls such as new Catalog().setIcon(a).setTitle(b).setCount(3) build an
     * instance in one expression.
     */
    public Catalog setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Catalog setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getState() {
        return state;
    }

    public Catalog setState(int state) {
        this.state = state;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns void, so a chain must end at this call or start again on the instance.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCount() {
        return count;
    }

    public Catalog setCount(int count) {
        this.count = count;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage_list() {
        return image_list;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public int getLearn() {
        return learn;
    }

    public void setLearn(int learn) {
        this.learn = learn;
    }

    public int getIs_pass() {
        return is_pass;
    }

    public void setIs_pass(int is_pass) {
        this.is_pass = is_pass;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public int getUserPass() {
        return userPass;
    }

    public void setUserPass(int userPass) {
        this.userPass = userPass;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }
}
