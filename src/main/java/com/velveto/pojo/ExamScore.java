/*
 * Plain data holder for an exam score, with company, title and image text, long time values, and
 * int pass flags, counts, score and ids. Six setters return this for chaining, namely those for
 * company_name, title, theory_time, actual_pass, image_list and theory_score, while the other six
 * return void. Nothing is derived: theory_score, theory_count and theory_pass are stored
 * independently and never checked against one another.
 */
package com.velveto.pojo;

public class ExamScore {

    private String company_name;
    private String title;
    /**
     * actual_time, theory_time and opentime are longs, so they read as 0L until set.
     */
    private long actual_time;
    private long theory_time;
    /**
     * The actual and theory pass values are separate ints; neither is computed from the score or
     * the counts.
     */
    private int actual_pass;
    private int theory_pass;
    private String image_list;
    private int theory_count;
    private int theory_score;
    private int company_id;
    private long opentime;
    private int id;

    public String getCompany_name() {
        return company_name;
    }

    public ExamScore setCompany_name(String company_name) {
        this.company_name = company_name;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ExamScore setTitle(String title) {
        this.title = title;
        return this;
    }


    public long getTheory_time() {
        return theory_time;
    }

    /**
     * Returns this, so it can follow setTitle in a chain, but setActual_time returns void and
     * cannot.
     */
    public ExamScore setTheory_time(long theory_time) {
        this.theory_time = theory_time;
        return this;
    }

    public int getActual_pass() {
        return actual_pass;
    }

    public ExamScore setActual_pass(int actual_pass) {
        this.actual_pass = actual_pass;
        return this;
    }

    public String getImage_list() {
        return image_list;
    }

    public ExamScore setImage_list(String image_list) {
        this.image_list = image_list;
        return this;
    }

    public int getTheory_score() {
        return theory_score;
    }

    public ExamScore setTheory_score(int theory_score) {
        this.theory_score = theory_score;
        return this;
    }

    public int getCompany_id() {
        return company_id;
    }

    /**
     * Returns void, so a chain that needs the company id must end here.
     */
    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public long getOpentime() {
        return opentime;
    }

    public void setOpentime(long opentime) {
        this.opentime = opentime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTheory_count() {
        return theory_count;
    }

    public void setTheory_count(int theory_count) {
        this.theory_count = theory_count;
    }

    public int getTheory_pass() {
        return theory_pass;
    }

    public void setTheory_pass(int theory_pass) {
        this.theory_pass = theory_pass;
    }

    public long getActual_time() {
        return actual_time;
    }

    public void setActual_time(long actual_time) {
        this.actual_time = actual_time;
    }
}
