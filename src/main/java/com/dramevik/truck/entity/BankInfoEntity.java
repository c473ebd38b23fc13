/*
 * Adds nothing to BaseEntity, so it carries only the shared fields.
 */
package com.dramevik.truck.entity;

public class BankInfoEntity extends BaseEntity {
    public BankInfoEntity() {
        super();
    }
}
