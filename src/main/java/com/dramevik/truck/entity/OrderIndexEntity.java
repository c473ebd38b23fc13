/*
 * Carries five single strings under data: hasOrder, needQuote, backQuote, reopen and canPay.
 */
package com.dramevik.truck.entity;

public class OrderIndexEntity extends BaseEntity {
    public static class OrderIndex {
        public String hasOrder;
        public String needQuote;
        public String backQuote;
        public String reopen;
        public String canPay;
        public OrderIndex() {
        }
    }

    public OrderIndex data;

    public OrderIndexEntity() {
    }
}
