package com.ixnevel.corelib.core.constant;

/**
 * Homework category codes.
 */
public class QuestionType {

    /** 书面作业, marked by the teacher. */
    public static final int WRITING = 200;

    /** 配音作业. */
    public static final int DUBBING = 201;

    public static boolean isWriting(int category) {
        return category == WRITING;
    }

    public static boolean isDubbing(int category) {
        return category == DUBBING;
    }
}
