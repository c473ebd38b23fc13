/*
 * Adds a token, flag strings and a UserDetail to the common fields.
 */
package com.dramevik.truck.entity;

public class LoginEntity extends BaseEntity {
    /**
     * This String field hides BaseEntity's int type. Code holding the object through a BaseEntity
     * reference sees the int field instead.
     */
    public String type;
    public String flag;
    public String token; //token
    public UserInfoEntity.UserDetail info;
}
