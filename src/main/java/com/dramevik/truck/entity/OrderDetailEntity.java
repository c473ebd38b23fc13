/*
 * Carries one order under data as an OrderDetail. OrderDetail extends
 * QuoteDetailEntity.QuoteDetail, so it has every quote field plus contact, driver, billing and
 * status fields and a list of payment records.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class OrderDetailEntity extends BaseEntity{
	/**
	 * One payment record with a time, a price and a type, all strings.
	 */
	public static class PayHistory {
		public String payTime;
		public String price;
		public String type;
		public PayHistory() {
			
		}
	}
	public static class OrderDetail extends QuoteDetailEntity.QuoteDetail{
		public String customerName; //联系人
		public String customerMobile; //手机号码
		public String driverName;
		public String driverMobile;
        public String senderName;
        public String senderMobile;
        public String senderMobile2;
        public String receiverName;
        public String receiverMobile;
        public String receiverMobile2;
		public String driverPlate;
		public String driverLocate;
		public String driverLastLocate;
		public String confirmTime;
		public String billDate;
		public String driverUrgeTime;
		public String notifyArrange;
		public String notifyArrangeUrge;
		public String needBackPrice;
		public String needPayPrice;
		public String extraStatus;
		public String orderStatus;
		/**
		 * QuoteDetail also declares startAddress, and this field hides it. Code that holds an
		 * OrderDetail as a QuoteDetail reads the inherited field, not this one.
		 */
		public String startAddress;
        public String driverIdCard;
        public String driverBankCard;
        public String driverBank;
		public String driverDepositBank;
        public String priceRemark;
		public List<PayHistory> payHistory;
		public OrderDetail() {
			
		}
	}
	public OrderDetail data;
	public OrderDetailEntity(){
		super();
	}
}
