/*
 * Carries a page of orders under data, as a total kept as a string and a list of OrderListItem.
 * Each item has route, cargo, car, price, driver contact, status and date fields, all kept as
 * strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class OrderlistItemEntity extends BaseEntity {
	public static class OrderListData {
		public String total;
		public List<OrderListItem> list;
		public OrderListData() {
			
		}
	}
	public static class OrderListItem {
	    public String id;
	    public String ordersn;
	    public String from;
	    public String to;
	    public String transType;
	    public String goodsWeight;
	    public String gift;
	    public String vip;
	    public String carLength;
	    public String carModel;
	    public String loadTime;// 装货日期
	    public String price;
	    public String driverName;
	    public String driverMobile;
	    public String needPayPrice;
	    public String extraStatus;
	    public String orderStatus;
	    public String notifyArrange;
	    public String billDate;
	    public String confirmTime;
	    public String unloadTime;
	    public String customerMobile;
	    public OrderListItem() {
	    	
	    }
	}
	public OrderListData data;
	public OrderlistItemEntity() {
		super();
	}
}
