/*
 * Carries a total and a list of items under data. Each item has a name, mobile, plate, car length
 * and model, last location and time, a status and a flag, all strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class OrderArrangeEntity extends BaseEntity {
    public static class OrderArrangeItem {
        public String id;
        public String lastLocation;
        public String lastTime; //时间
        public String name;
        public String mobile;
        public String plate;
        public String carLength;
        public String carModel;
        public String status;
        public String flag;
        public OrderArrangeItem() {

        }
    }
    public static class OrderArrange {
        public String total;
        public List<OrderArrangeItem> list;
        public OrderArrange() {
        }
    }

    public OrderArrange data;

    public OrderArrangeEntity() {

    }
}
