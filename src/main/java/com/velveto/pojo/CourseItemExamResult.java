/*
 * Holds an exam result as three ints: rights, is_pass and score. It implements Serializable
 * without declaring serialVersionUID, so the JVM computes one from the class shape; adding or
 * renaming a field changes it and stops older serialized forms from being read back.
 */
package com.velveto.pojo;

import java.io.Serializable;

public class CourseItemExamResult implements Serializable {
    private int rights;
    private int is_pass;
    private int score;

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getIs_pass() {
        return is_pass;
    }

    public void setIs_pass(int is_pass) {
        this.is_pass = is_pass;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
