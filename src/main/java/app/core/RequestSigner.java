/*
 * Builds the two fields that every request body starts from: a random salt and a sign derived from
 * it. Gson serializes the instance, and the SerializedName annotations fix the JSON keys as salt
 * and sign. The sign is the lowercase hex MD5 of a fixed prefix followed by the salt.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import com.google.gson.annotations.SerializedName;

public final class RequestSigner {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Request signature fields, serialized into the request body.
     */
    @SerializedName("salt") private String salt = "" + new SecureRandom().nextInt(900);
    /**
     * Stays null if MD5 is unavailable, and Gson leaves null fields out by default.
     */
    @SerializedName("sign") private String sign;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public RequestSigner() {
        // The salt is a random integer from 0 to 899 in decimal, so salt 42 signs the prefix
        // followed by 42.
        String signatureInput = "YOUR_SIGNING_SECRET" + this.salt;
        MessageDigest messageDigest;
        String token = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signatureInput.getBytes());
            byte[] messageDigestMD5 = messageDigest.digest();
            StringBuilder hexDigest = new StringBuilder();
            for (int i = 0; i < messageDigestMD5.length; ++i) {
                // %02x keeps the leading zero of each byte, giving 32 hex characters for the
                // 16-byte digest.
                hexDigest.append(String.format("%02x", messageDigestMD5[i]));
            }
            token = hexDigest.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        this.sign = token;
    }
}
