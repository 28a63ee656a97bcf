package com.velveto.event;

/**
 * 考试结束事件
 */
public class ExamFinishEvent {
}
