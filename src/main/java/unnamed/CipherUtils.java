/*
 * Every call to cipher builds a fresh AES cipher from a key text, and the text helpers are layered
 * on top of it. encrypt and decrypt throw on failure. decrypt(text), transform, decryptK and the
 * encryptV/R/L/G variants wrap them and return "" instead, so callers cannot tell a failure from
 * an empty result. The encode and decode helpers only change the Base64 form and use no key.
 * readSecret and readDisplayName read single fields from the bundled config's JSON.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClientBase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's symmetric encryption of its own data: AES (CBC) with the key and IV made from the given key text
 * by SHA-256, in Base64 text; the same text and key always give the same result, so stored values compare.
 * What encrypt makes with a key, decrypt with the same key reads back. The app's own keys are hidden strings.
 */
public final class CipherUtils {
    /**
     * key is the key text used by the one-argument decrypt and transform.
     */
    public static final String key = StringDecoder.decode("", "");
    public static final String keyHex = StringDecoder.decode("", "");
    public static final String encodedKey = StringDecoder.decode("", "");

    private CipherUtils() {
    }

    public static Cipher cipher(int mode, String keyText) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The 32-byte SHA-256 digest is split in two: bytes 0–15 become an AES-128 key and bytes
        // 16–31 the IV, so one key text fixes both.
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
        return cipher;
    }

    public static String encrypt(String keyText, String text) throws Exception {
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte text seals to 16 bytes,
        // which NO_WRAP Base64 writes as 24 characters on one line.
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, keyText).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public static String decrypt(String keyText, String text) throws Exception {
        // Input that is not Base64 makes the decode throw IllegalArgumentException; text sealed
        // under another key normally fails the padding check.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, keyText).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String decrypt(String text) {
        try {
            return decrypt(key, text);
        } catch (Exception e) {
            return "";
        }
    }

    public static String transform(String text, String keyText) {
        try {
            return encrypt(keyText, text);
        } catch (Exception e) {
            return "";
        }
    }

    public static String transform(String text) {
        return transform(text, key);
    }

    public static String combine(String first, String second) {
        return first + second;
    }

    /**
     * Reads the standard Base64 alphabet, so encodeAlt's URL-safe output, which has '-' and '_' in
     * place of '+' and '/', is not read back here.
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String processString(String text) {
        return decode(text);
    }

    public static String encodeAlt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * DEFAULT breaks lines every 76 characters and ends with a newline, unlike the single-line
     * forms beside it.
     */
    public static String encodeDefault(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static String encodeBase(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase(String text) {
        return decode(text);
    }

    /**
     * These four take (key, text) and pass them to transform in its (text, key) order; on failure
     * they give "".
     */
    public static String encryptV(String keyText, String text) {
        return transform(text, keyText);
    }

    public static String encryptR(String keyText, String text) {
        return transform(text, keyText);
    }

    public static String encryptL(String keyText, String text) {
        return transform(text, keyText);
    }

    public static String encryptG(String keyText, String text) {
        return transform(text, keyText);
    }

    /**
     * The first step of AppUtils2.decryptSetting (through decryptWithK): opens the outer layer that
     * AppUtils2.encryptSetting sealed with this key; "" when the text was not sealed with it.
     */
    public static String decryptK(String keyText, String text) {
        try {
            return decrypt(keyText, text);
        } catch (Exception e) {
            return "";
        }
    }

    /** The secret that the bundled config carries. */
    public static String readSecret(Context context) throws Exception {
        // The JSONObject constructor throws when the config is not a JSON object, and getString
        // throws when the field is missing; both reach the caller.
        return new JSONObject(OpenVPNClientBase.readConfig(context)).getString(StringConstants.KEY_SECRET);
    }

    /** The display name that the bundled config carries. */
    public static String readDisplayName(Context context) throws Exception {
        return new JSONObject(OpenVPNClientBase.readConfig(context)).getString(StringConstants.KEY_DISPLAY_NAME);
    }
}
