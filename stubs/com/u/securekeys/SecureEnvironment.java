// Stand-in for the secrets library's SecureEnvironment: a key's value is the text that
// ProcessedMap stores under the lowercase hex SHA-256 of the key, returned as it is (nothing is
// decoded).
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {

    public static String getString(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            Object value = ProcessedMap.retrieve().get(hex.toString());
            return value == null ? "" : (String) value;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
