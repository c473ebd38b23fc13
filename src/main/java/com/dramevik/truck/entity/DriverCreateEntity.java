/*
 * Adds no fields, so only BaseEntity's status, msg, type and action are carried.
 */
package com.dramevik.truck.entity;

public class DriverCreateEntity extends BaseEntity{
	public DriverCreateEntity(){
		super();
	}
}
