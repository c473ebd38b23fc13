/*
 * Adds only a flag string to the fields inherited from BaseEntity.
 */
package com.dramevik.truck.entity;

public class BaoJiaEntity extends BaseEntity{
	public String flag;
	public BaoJiaEntity(){}
}
