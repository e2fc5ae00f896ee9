/*
 * Builds a signed, compressed login ticket for the IM SDK from an app ID, a user ID and a secret
 * key. It computes an HMAC-SHA256 over a fixed text, packs it with its fields into JSON, deflates
 * that and Base64-encodes it with URL-friendly characters.
 */
package com.lanreren.lanreren_v2tim;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes a UserSig (format 2.0) on the device, for tests: a release build gets it from its own
 * server, so that the secret key never ships in the app.
 */
public class GenerateTestUserSig {

    /**
     * Validity of a UserSig, in seconds (7 days).
     */
    private static final int EXPIRETIME = 604800;

    /**
     * Returns "" when no signature can be made (an empty key, say), which login reports.
     */
    public static String genTestUserSig(long sdkAppId, String userID, String secretKey) {
        // Seconds since the epoch, read once, so the signed text and the TLS.time field always
        // carry the same value.
        long currTime = System.currentTimeMillis() / 1000;
        // The signed text lists identifier, app ID, time and expiry in this order, each ending in
        // a newline; the test rebuilds exactly this text, so any change to the order or separators
        // changes the signature.
        String content = "TLS.identifier:" + userID + "\nTLS.sdkappid:" + sdkAppId
                + "\nTLS.time:" + currTime + "\nTLS.expire:" + EXPIRETIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            JSONObject sig = new JSONObject();
            sig.put("TLS.ver", "2.0");
            sig.put("TLS.identifier", userID);
            sig.put("TLS.sdkappid", sdkAppId);
            sig.put("TLS.expire", EXPIRETIME);
            sig.put("TLS.time", currTime);
            sig.put("TLS.sig", Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes the deflater before out is read, which writes the last
            // compressed block; reading out inside the block would give truncated data.
            try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
                zip.write(sig.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            // Base64 characters that clash in URLs are swapped, so ab+/c= becomes ab*-c_; the test
            // reverses the same mapping before inflating.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                    .replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (Exception e) {
            return "";
        }
    }
}
