/*
 * Result handed to the pay listener; it adds nothing to SdkResult.
 */
package com.talvavia.rhsdk.entity;

public class PayResult extends SdkResult<PayResult> {
}
