/*
 * Carries under data a total kept as a string and a list of DriverInfoData.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class DriverListEntity extends BaseEntity {
    public static class DriverList {
        public String total;
        public List<DriverInfoData> list;

        public DriverList() {

        }
    }

    public DriverList data;

    public DriverListEntity() {
        super();
    }
}
