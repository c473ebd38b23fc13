/*
 * Wraps a single about string in data, in the same shape as AboutUsEntity.
 */
package com.dramevik.truck.entity;

public class TiKuanInstrEntity extends BaseEntity {

    public static class TiKuanInstr {
        public String about;
        public TiKuanInstr() {

        }
    }

    public TiKuanInstr data;

    public TiKuanInstrEntity() {
        super();
    }
}
