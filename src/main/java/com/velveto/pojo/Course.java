/*
 * Plain data holder for a course: id, title, summary, image_list and int counters and flags. Every
 * setter returns void, so unlike Catalog none of them chain.
 */
package com.velveto.pojo;

public class Course {
    private int id;
    private String title;
    /**
     * Kept as one String; nothing in this class splits it.
     */
    private String image_list;
    private String summary;
    /**
     * passNum, userPass, free and isOpen are plain ints that read as 0 until set; nothing here
     * checks or derives them.
     */
    private int passNum;
    private int userPass;
    private int free;
    private int isOpen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_list() {
        return image_list;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
