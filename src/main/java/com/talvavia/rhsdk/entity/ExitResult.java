/*
 * Result handed to the exit listener; it adds nothing to SdkResult.
 */
package com.talvavia.rhsdk.entity;

public class ExitResult extends SdkResult<ExitResult> {
}
