/*
 * Common public fields shared by the entity classes that extend it. Nothing here is checked or
 * derived.
 */
package com.dramevik.truck.entity;

public class BaseEntity {
    public int type;
    public String status; // 状态码
    public String msg; // 提示信息
    public String action;
    public BaseEntity() {

    }

}
