package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * The finished-work list; fastjson fills the rows' fields by the server's JSON keys.
 */
public class XSFinishWorkList {

    public static class DataBean {
        public String astring;
        /** A String, or an object with version, content and unit. */
        public Object unit_lessons;
        public String exaEnddate;
        public String memo;
        public String startDate;
        public String category;
        public int correct_status;
        public String completed;
        public String scoreStatus;
        public int countDown;
        public String score;
        public String pagerId;
        public double totalScore;
    }
}
