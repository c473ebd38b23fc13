/*
 * Carries one UserDetail under data, with identity, contact, bank, points, rank and photo fields,
 * all strings. LoginEntity reuses UserDetail for its info field, so any field added here shows up
 * in both entities.
 */
package com.dramevik.truck.entity;

public class UserInfoEntity extends BaseEntity {
    public static class UserDetail {
        public String id;
        public String name;
        public String allow_pay;
        public String market;
        public String sex;
        public String week_point;
        public String mobile;
        public String week_rank;
        public String bank;
        public String credit_card;
        public String credit_point;
        public String photo;
        public String bank_open;
        public String region;
        public String photoStatus;

        public UserDetail() {

        }
    }

    public UserDetail data;

    public UserInfoEntity() {
        super();
    }
}
