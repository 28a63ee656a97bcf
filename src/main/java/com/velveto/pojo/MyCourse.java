/*
 * Plain data holder for a course in a user's own list: id, icon, title, company name and id, item
 * and learned counts, and long time values. Setters return this for chaining except setId and
 * setCompany_id, which return void.
 */
package com.velveto.pojo;

public class MyCourse {
    private int id;
    private String icon;
    private String title;
    /**
     * items_count and learned_count are stored separately; no ratio or progress is computed here,
     * so a caller that needs one must divide them itself and guard against items_count being 0.
     */
    private int items_count;
    private int learned_count;
    private int company_id;
    /**
     * learned_time and opentime are longs that read as 0L until set.
     */
    private long learned_time;
    private long opentime;
    private String company_name;

    public String getCompany_name() {
        return company_name;
    }

    public MyCourse setCompany_name(String company_name) {
        this.company_name = company_name;
        return this;
    }

    public long getOpentime() {
        return opentime;
    }

    public MyCourse setOpentime(long opentime) {
        this.opentime = opentime;
        return this;
    }

    public long getLearned_time() {
        return learned_time;
    }

    public MyCourse setLearned_time(long learned_time) {
        this.learned_time = learned_time;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public MyCourse setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MyCourse setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getItems_count() {
        return items_count;
    }

    public MyCourse setItems_count(int items_count) {
        this.items_count = items_count;
        return this;
    }

    public int getLearned_count() {
        return learned_count;
    }

    public MyCourse setLearned_count(int learned_count) {
        this.learned_count = learned_count;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns void, so it cannot be chained like the other setters.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }
}
