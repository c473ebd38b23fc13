/*
 * Carries data as a list of points, each with latitude, longitude, a time and a location text. All
 * four are strings, not numbers.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class MapListEntity extends BaseEntity {

    public static class MapListItem {
        public String lat;
        public String lng;
        public String time;
        public String location;

        public MapListItem() {

        }
    }

    public List<MapListItem> data;

    public MapListEntity() {
        super();
    }
}
