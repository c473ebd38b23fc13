/*
 * One driver's profile as public strings plus two key-value pairs. It is Serializable, and every
 * field type it declares is Serializable too.
 */
package com.dramevik.truck.entity;

import java.io.Serializable;

public class DriverInfoData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public BaseKeyValue carLength;
	public BaseKeyValue carModel;
	public String route;
	public String locate;
	public String plate;
	public String idCard;
	public String bankCard;
	public String bank;
	public String depositBank;
	public String mobile;
	public String status;
}
