/*
 * Stand-in for the channel SDK's exception: the SDK is used before its init succeeded.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
