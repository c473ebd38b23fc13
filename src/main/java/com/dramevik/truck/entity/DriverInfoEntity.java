/*
 * Carries one DriverInfoData under data, next to the common fields.
 */
package com.dramevik.truck.entity;

public class DriverInfoEntity extends BaseEntity {
    public DriverInfoData data;

    public DriverInfoEntity() {
        super();
    }
}
