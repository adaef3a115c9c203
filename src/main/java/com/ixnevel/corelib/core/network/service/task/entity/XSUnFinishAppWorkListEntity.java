/*
 * Carries one unfinished-work row per StartedBean, with snake_case fields that match the JSON keys
 * and plain getters over them.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * The unfinished-work list; fastjson fills the rows' fields by the server's JSON keys.
 */
public class XSUnFinishAppWorkListEntity {

    public static class StartedBean {
        /** How many rows the list holds. */
        public int total;
        public String end_date;
        public String astring;
        public int isCui;
        public int is_return;
        /** A String, or an object with version, content and unit. */
        public Object unit_lessons;
        /**
         * 0 or 1 in the tests. With 0, a non-VIP user's start button shows a lock drawable, and
         * clicking it leads to pay or a VIP dialog.
         */
        public int allow;
        public String pager_id;
        /**
         * A numeric code held as text. The tests route 200 to writing, 201 to dubbing, 91 to the
         * mock exam and other codes to the task page.
         */
        public String category;
        public String created;
        public String task_id;
        public String id;
        public int past_due;

        public String getEnd_date() {
            return end_date;
        }

        public String getAstring() {
            return astring;
        }

        public int getIsCui() {
            return isCui;
        }

        public int getIs_return() {
            return is_return;
        }

        public Object getUnit_lessons() {
            return unit_lessons;
        }

        public int getAllow() {
            return allow;
        }

        public String getPager_id() {
            return pager_id;
        }

        public String getCategory() {
            return category;
        }

        public String getCreated() {
            return created;
        }

        public String getTask_id() {
            return task_id;
        }

        public String getId() {
            return id;
        }

        public int getPast_due() {
            return past_due;
        }
    }
}
