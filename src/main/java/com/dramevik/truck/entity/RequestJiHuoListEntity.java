/*
 * Carries a total kept as a string and a list of items under data. Each item has order ids, route,
 * cargo and car details, a load time, a driver count, a flag, a reopen time and a price, all
 * strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class RequestJiHuoListEntity extends BaseEntity {
	public static class JiHuoListItem {
		public String order_id;
		public String id;
		public String ordersn;
		public String from;
		public String to;
		public String transType;
		public String driverNum;
		public String goodsWeight;
		public String gift;
		public String vip;
		public String carLength;
		public String carModel;
		public String loadTime;// 装货日期
		public String flag;// 已有司机应约
		public String reopenTime;//再次报价时间
		public String price;//司机报价
		
		public JiHuoListItem() {
			
		}
	}
	public static class JiHuoList {
		public String total;
		public List<JiHuoListItem> list;
		public JiHuoList() {
			
		}
	}
	public JiHuoList data;
	public RequestJiHuoListEntity() {
		super();
	}
}
