/*
 * Signs and checks JSON payloads carried as Base64 text. getEncryptData stamps app_key and the
 * current Unix time in seconds, then concatenates ad_type, station, user_id, result, app_key and
 * time in that fixed order. It stores the HMAC-MD5 hex of that string as sid and Base64-encodes
 * the whole JSON. getDecryptData decodes, rebuilds the same string and compares it with sid, so
 * both sides must use the same field order and key.
 */
package com.mt.starpoll.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EncryptionUtils {

    private static String getAppType() {
        return "StarpollAndroid";
    }

    private static String getSecret(){
        return "YOUR_HMAC_SECRET";
    }

    public static JSONObject getDecryptData(String encodedData) throws Exception {
        byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
        // Decoding uses the platform default charset, as does getBytes in getEncryptData.
        String decodedData = new String(data);

        // JSON 데이터
        JSONObject jsonObject = new JSONObject(decodedData);

        // Missing fields contribute "", while getString throws JSONException when sid is absent.
        boolean isValid = verifySid(jsonObject.optString("ad_type", "") +
                jsonObject.optString("station", "") + jsonObject.optString("user_id", "") +
                jsonObject.optString("result", "") + jsonObject.optString("app_key") +
                jsonObject.optString("time"), jsonObject.getString("sid")
        );

        if (!isValid) {
            throw new Exception("invalid signed value");
        }

        return jsonObject;
    }

    public static String getEncryptData(JSONObject jsonObject) throws Exception {
        jsonObject.put("app_key", getAppType());
        jsonObject.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        String sid = jsonObject.optString("ad_type", "") +
                jsonObject.optString("station", "") + jsonObject.optString("user_id", "") +
                jsonObject.optString("result", "") + jsonObject.optString("app_key") +
                jsonObject.optString("time");

        jsonObject.put("sid", hashHmac(sid));
        return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
    }

    private static boolean verifySid(String sid, String signedValue) {
        // MessageDigest.isEqual compares the full arrays instead of stopping at the first
        // differing byte.
        return MessageDigest.isEqual(signedValue.getBytes(StandardCharsets.UTF_8),
                hashHmac(sid).getBytes(StandardCharsets.UTF_8));
    }

    private static String hashHmac(String sid){
        String secret = getSecret();
        try{
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));

            return bytesToHex(mac.doFinal(sid.getBytes(StandardCharsets.UTF_8)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private static String bytesToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte datum : data) {
            // Masking to 0–255 stops negative bytes from sign-extending. For example, byte -1
            // gives "ff" and byte 10 gives "a", padded to "0a". The 16 MD5 bytes become 32 hex
            // characters.
            String hexStr = Integer.toHexString(datum & 0x00FF);
            if (hexStr.length() == 1) {
                buf.append('0');
            }
            buf.append(hexStr);
        }
        return buf.toString();
    }
}
