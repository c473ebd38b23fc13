/*
 * Carries one quote under data as a QuoteDetail, with route, cargo, price, timing, status and
 * address fields, all strings. OrderDetailEntity.OrderDetail extends QuoteDetail, so any field
 * added here also appears there.
 */
package com.dramevik.truck.entity;

public class QuoteDetailEntity extends BaseEntity {
	public static class QuoteDetail {
		public String order_id;
		public String id;
		public String ordersn;
		public String from;
		public String to;
		public String transType;
		public String price; //一口价
		public String unitPrice; //一口价（吨）
		public String goodsWeight;
		public String gift;
		public String carLength;
		public String carModel;
		public String loadTime;// 装货日期
		public String arrivalTime;
		public String weight;
		public String volume;
		public String invoice;// 发票
		public String receipt;// 回单
		public String payType;//付款方式
		public String status;
		public String tag;
		public String occupyLength; //占车厢长度
		public String orderPrice; //报价
		public String distance; //距离
		public String vip; //标签
		public String name;
		public String quoteTime;//最新报价时间
		public String billDate;//开单时间
		public String expireTime;//有效时间
        public String startAddress;
        public String endAddress;
        public String QuoteRemark;
        public String remark; //备注
        public String debangsn;
        /**
         * Separate from BaseEntity's action field, because QuoteDetail does not extend BaseEntity.
         * The two are set independently.
         */
        public String action;
        public QuoteDetail() {

        }

	}

	public QuoteDetail data;

	public QuoteDetailEntity() {
		super();
	}
}
