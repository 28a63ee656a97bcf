/*
 * Header data of a lesson: step, title, video_id and video_name strings, the int course_id, and an
 * is_collection int. Note that step and video_id are strings, not numbers.
 */
package com.velveto.pojo;

public class CourseItemHead {
    private String step;
    private int is_collection;
    private int course_id;
    private String video_id;
    private String video_name;
    private String title;

    public String getStep() {
        return step;
    }

    public int getIs_collection() {
        return is_collection;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getTitle() {
        return title;
    }
}
