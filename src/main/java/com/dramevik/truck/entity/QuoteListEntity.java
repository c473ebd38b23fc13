/*
 * Carries a page of quote list items under data, as a total kept as a string and a list. Each item
 * has order ids, route, cargo, car details, load time, a flag, a quote time and a driver count,
 * all strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class QuoteListEntity extends BaseEntity {
	public static class QuoteListItem {
		public String order_id;
		public String id;
		public String ordersn;
		public String from;
		public String to;
		public String transType;
		public String readStatus;
		public String goodsWeight;
		public String gift;
		public String vip;
		public String carLength;
		public String carModel;
		public String loadTime;// 装货日期
		public String flag;// 第几次报价
		public String quoteTime;// 报价时间
		public String driverNum;// 司机数量
		public QuoteListItem() {

		}
	}
	public static class QuoteList {
		public String total;
		public List<QuoteListItem> list;
		public QuoteList() {

		}
	}
	public QuoteList data;
	public QuoteListEntity() {
		super();
	}
}
