/*
 * Hashing helpers that turn bytes or strings into lowercase hex MD5 digests, fingerprint the app's
 * own signing certificate, and produce Base64 HMAC-SHA1 tags. getSignatureMd5 reads the package's
 * first signature and passes its bytes through md5Hex, while md5 runs the same hex loop over a
 * string. All methods are static and share no state.
 */
package com.garvira.vpn.proxy.mask.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DigestUtils {
    /**
     * Each digest byte is masked to 0..255 and written as two hex digits, giving 32 characters for
     * the 16-byte MD5; a byte of 0x0A prints as "a" and gets a leading "0". If MD5 is unavailable
     * the buffer stays empty and an empty string is returned.
     */
    public static String md5Hex(byte[] bytes) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));

                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }


    //获取当前应用签名的MD5
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first entry of the signatures array is hashed.
            Signature signature = packageInfo.signatures[0];
            byte[] byteArray = signature.toByteArray();
            return md5Hex(byteArray);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name yields an empty string, not null.
            return "";
        }
    }

    /**
     * Returns null for null or empty input and when MD5 is unavailable; otherwise the same
     * 32-character lowercase hex as md5Hex, with the string encoded in the platform default
     * charset.
     */
    public static String md5(String data) {
        if (TextUtils.isEmpty(data))
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (byte b : byteArray) {
                if (Integer.toHexString(0xFF & b).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & b));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & b));
            }

            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hmacSha1(String input, String key){
        try {
            // get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(input.getBytes());

            // Base64.DEFAULT ends its output with a line break, which trim removes; the 20-byte
            // HMAC becomes 28 characters.
            byte[] base64Bytes = Base64.encode(rawHmac, Base64.DEFAULT);

            return new String(base64Bytes, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Any failure, such as a null input or key, reaches the caller as an unchecked
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }


}
