/*
 * Stand-in for the channel SDK's exception: a call got no activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
