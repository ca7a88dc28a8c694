/*
 * Signs a text with the given algorithm: the digest of its UTF-8 bytes as lowercase hex.
 */
package com.talvavia.rhsdk.real.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Which digest is used comes only from the SignAlgorithm given to the constructor.
 */
public class SignHelper {
    private final SignAlgorithm algorithm;

    public SignHelper(SignAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm.getName()).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a signed byte to 0 through 255, so -1 becomes "ff" and not
                // "ffffffff"; %02x pads 10 to "0a". For MD5, 16 bytes give 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
