/*
 * Carries a photo value and its photo_status under data, both as strings.
 */
package com.dramevik.truck.entity;

public class UpAvaterEntity extends BaseEntity {
    public static class UpAvater {
        public String photo;
        public String photo_status;

        public UpAvater() {

        }
    }

    public UpAvater data;

    public UpAvaterEntity() {
        super();
    }
}
