/*
 * The digest that request signatures use: MD5.
 */
package com.talvavia.rhsdk.real.crypto;

public class SignAlgorithm {
    public String getName() {
        return "MD5";
    }
}
