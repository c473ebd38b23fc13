/*
 * Wraps a single about string in data, next to the common fields.
 */
package com.dramevik.truck.entity;

public class AboutUsEntity extends BaseEntity {
    public static class AboutUs {
        public String about;
        public AboutUs() {

        }
    }
    public AboutUs data;
    public AboutUsEntity() {

    }
}
