/*
 * Carries a list of comment items and their total under data. Each item has the comment text,
 * time, level, order number, id, and start and end places.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class MyCommentEntity extends BaseEntity {
    public static class CommentListItem {
        public String comment;
        public String time;
        public String level;
        public String order_sn;
        public String id;
        public String start_place;
        public String end_place;

        public CommentListItem() {
        }
    }

    public static class CommentListData {
        /**
         * This total is an int, while the other list entities here keep their totals as Strings.
         */
        public int total;
        public List<CommentListItem> list;

        public CommentListData() {
        }
    }

    public CommentListData data;

    public MyCommentEntity() {

    }
}
