/*
 * Holds two lists of key-value pairs under data, one for car lengths and one for car models. They
 * use the same BaseKeyValue form as DriverInfoData's carLength and carModel.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class CarInfoEntity extends BaseEntity {
    public static class CarInfo {
        public List<BaseKeyValue> car_length;
        public List<BaseKeyValue> car_model;
        public CarInfo() {

        }
    }
    public CarInfo data;
    public CarInfoEntity() {

    }
}
