/*
 * Result handed to the init listener; it adds nothing to SdkResult.
 */
package com.talvavia.rhsdk.entity;

public class InitResult extends SdkResult<InitResult> {
}
