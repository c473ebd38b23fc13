/*
 * A Serializable key and value pair, which lets DriverInfoData serialize both of its pairs.
 */
package com.dramevik.truck.entity;

import java.io.Serializable;

public class BaseKeyValue implements Serializable {
	public String key;
	public String value;
	public BaseKeyValue() {
		
	}
}
