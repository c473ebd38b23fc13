/*
 * Carries data directly as a list of key-value pairs.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class MarketEntity extends BaseEntity {
    public List<BaseKeyValue> data;
    public MarketEntity() {
       super();
    }
}
