/*
 * Carries one order's comments under data as three groups of id, comment, time and level fields,
 * prefixed a2c, c2d and c2a. It also holds the order number and the start and end places, all as
 * strings.
 */
package com.dramevik.truck.entity;

public class OrderCommentEntity extends BaseEntity {
    public static class OrderCommentData {
        public String a2c_id;
        public String a2c_comment;
        public String a2c_time;
        public String a2c_level;
        public String order_sn;//单号
        public String c2d_id;
        public String c2d_comment;
        public String c2d_time;
        public String c2d_level;
        public String c2a_id;
        public String c2a_comment;
        public String c2a_time;
        public String c2a_level;
        public String start_place;
        public String end_place;

        public OrderCommentData() {
        }
    }

    public OrderCommentData data;

    public OrderCommentEntity() {
        super();
    }
}
