/*
 * Stand-in for the channel SDK's event receiver (the channel SDK can't be had here). UCGameSdk
 * calls the receiver's methods marked @Subscribe with the event's number.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
