/*
 * Carries data as a list of activities, each with a title, an image URL, a link and a short intro.
 * The fields match CommonIndexEntity's Banner, but the two are separate types.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class NearbyActivityListEntity extends BaseEntity {
    public static class NearbyActivity {
        public String title;
        public String imgUrl;
        public String href; //专题链接
        public String intro; //简介
        public NearbyActivity() {
        }
    }
    public List<NearbyActivity> data;
    public NearbyActivityListEntity() {
        super();
    }
}
