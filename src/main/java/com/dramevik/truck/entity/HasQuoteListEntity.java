/*
 * Carries a page of quote items under data, as a total kept as a string and a list. Every item
 * field is a String.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class HasQuoteListEntity extends BaseEntity {
    /**
     * Its status, expireTime and orderPrice fields have the same names as the map keys
     * AlreadyPriceAdapter reads when it builds a row.
     */
    public static class HasQuoteItem {
        public String id;
        public String ordersn;
        public String status;
        public String expireTime;
        public String from;
        public String to;
        public String transType;
        public String carLength;
        public String carModel;
        public String flag;
        public String loadTime;
        public String price;
        public String vip;
        public String gift;
        public String goodsWeight;
        public String orderPrice;

        public HasQuoteItem() {

        }
    }

    public static class HasQuoteData {
        public String total;
        public List<HasQuoteItem> list;

        public HasQuoteData() {

        }
    }

    public HasQuoteData data;

    public HasQuoteListEntity() {
        super();
    }
}
