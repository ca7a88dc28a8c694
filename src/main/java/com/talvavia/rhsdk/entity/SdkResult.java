/*
 * Outcome shared by every SDK result: success, failure or a cancel by the user (setChannel), with
 * a message. The setters return the concrete result type, so calls chain.
 */
package com.talvavia.rhsdk.entity;

public abstract class SdkResult<T extends SdkResult<T>> {
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private static final int CANCEL = 3;

    private int state = 0;
    private String errorMsg = "";

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setSeccuss() {
        state = SUCCESS;
        return self();
    }

    public T setFail() {
        state = FAIL;
        return self();
    }

    /**
     * Marks the result as cancelled by the user.
     */
    public T setChannel() {
        state = CANCEL;
        return self();
    }

    public T setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return self();
    }

    public boolean isSeccuss() {
        return state == SUCCESS;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        String name = state == SUCCESS ? "success" : state == FAIL ? "fail" : state == CANCEL ? "cancel" : "none";
        return getClass().getSimpleName() + "{state=" + name + ", errorMsg=" + errorMsg + "}";
    }
}
