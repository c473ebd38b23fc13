/*
 * Groups an expire list of key-value pairs and three single strings under data. Both classes rely
 * on Java's default constructors.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class ConfigEntity extends BaseEntity {
    public static class ConfigData {
        public List<BaseKeyValue> expire;
        public String withdraw_rate;
        public String agent_days;
        public String everydayWork;
    }

    public ConfigData data;
}
