/*
 * One runtime permission with its check code (0 granted) and a description of that state.
 */
package com.talvavia.rhsdk.real.entity;

public class CRPermission {
    private final String permission;
    private int code = -1;
    private String describe = "";

    public CRPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public int getCode() {
        return code;
    }

    public CRPermission setCode(int code) {
        this.code = code;
        return this;
    }

    public String getDescribe() {
        return describe;
    }

    public CRPermission setDescribe(String describe) {
        this.describe = describe;
        return this;
    }
}
