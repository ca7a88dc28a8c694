/*
 * Result handed to LogoutListener.onLogoutCallback; SdkResult holds its state and message.
 */
package com.talvavia.rhsdk.entity;

/**
 * SdkResult's chained setters return LogoutResult.
 */
public class LogoutResult extends SdkResult<LogoutResult> {
}
