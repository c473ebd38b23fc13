/*
 * Nests a page number, a total and a list of detail rows under data. Each row has a date, an order
 * number, a description and a point value, all kept as strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class JifenDetailListEntity extends BaseEntity {

	public static class JifenDetailListItem {
		public String date;
		public String ordersn;
		public String desc;
		public String point;
		public JifenDetailListItem() {
			
		}
	}
	public static class JiFenDetailData {
		public String page;
		public String total;
		public List<JifenDetailListItem> list;
		public JiFenDetailData() {
			
		}
	}
	public JiFenDetailData data;
	public JifenDetailListEntity() {
		super();
	}
}
