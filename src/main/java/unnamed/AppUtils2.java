/*
 * Static helpers shared across the app: reading and writing files, assets, raw resources and Uris,
 * clipboard access, and string encoders and decoders that mostly hand off to CipherUtils with keys
 * taken from VpnSettings. The constructor has to run before any helper that reads settings,
 * because it fills the static appContext and settings fields those helpers use. Stored setting
 * text goes through readFileOrAsset into decryptSetting, which removes three layers in a fixed
 * order. Most failures are caught and returned as null, an empty string or a decoded fallback.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Random;
import java.util.Scanner;

public class AppUtils2 {
    /**
     * These fields are static so every static helper can reach them. Each construction overwrites
     * both for the whole process.
     */
    public static Context appContext = null;
    public static VpnSettings settings = null;

    public AppUtils2(Context context) {
        // The application context is stored instead of the given one, so an Activity passed in is
        // not held by the static field.
        appContext = context.getApplicationContext();
        // getContextOrApp already sees the new appContext here, so settings are built from the
        // application context.
        settings = VpnSettings.getInstance(getContextOrApp());
    }

    //<--------------------------FILES----------------------------------------->//
    public static File copyAssetToFiles(Context context) {
        try {
            // The target file name and the asset name are both decoded strings. FileOutputStream
            // replaces any existing file with that name in the private files directory.
            File cacheFile = new File(context.getFilesDir(), StringDecoder.decode("", ""));

            InputStream inputStream = context.getAssets().open(StringDecoder.decode("", ""));
            OutputStream output = new FileOutputStream(cacheFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // The loop ends at end of stream. Each pass writes only the len bytes actually read,
            // so a last partial read of 300 bytes writes 300, not 1024.
            while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                output.write(buf, 0, len);
            }
            output.flush();
            output.close();
            inputStream.close();

            return cacheFile;
        } catch (Exception e) {
            // Any failure, including a missing asset, reaches the caller only as null.
            return null;
        }
    }

    public static void writeInternalFile(Context context, String fileName, String content)
            throws IOException {
        // MODE_PRIVATE truncates an existing file of the same name instead of appending to it.
        FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(content.getBytes());
        } finally {
            outputStream.close();
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) {
            return false;
        }
        // renameTo reports failure as false instead of throwing, for example when the source does
        // not exist.
        return new File(oldPath).renameTo(new File(newPath));
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        // This is also null when the path has no parent part, e.g. "a.txt".
        return new File(path).getParent();
    }

    /**
     * Read text from an Uri to the end.
     *
     * @param context the context.
     * @param uri     the Uri to read.
     */
    public static String readUriText(Context context, Uri uri) {
        StringBuilder content = new StringBuilder();

        java.io.BufferedReader reader = null;
        try {
            reader = new java.io.BufferedReader(new java.io.InputStreamReader
                    (context.getContentResolver().openInputStream(uri)));

            String line;
            // readLine strips line endings and each line gets "\n" back. A non-empty result
            // therefore always ends in a newline, and "\r\n" endings become "\n".
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append("\n");
            }
        } catch (IOException e) {
            // An IOException, including one from opening the Uri, returns whatever was read so
            // far, possibly an empty string.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String output = content.toString();
        return output;
    }

    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        // The charset and the delimiter are decoded strings. useDelimiter takes a regular
        // expression, and the text it matches is part of no token, so it is dropped from the
        // result.
        Scanner s = new Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder stringBuilder = new StringBuilder();

        while (s.hasNext()) {
            stringBuilder.append(s.next());
        }
        s.close();
        return stringBuilder.toString();
    }


    public static String readInternalFile(Context context, String fileName)
            throws IOException {
        // A limit of 0 turns the check off, so the whole file is read.
        return readStreamLimited(context.openFileInput(fileName), 0, fileName);
    }

    /**
     * Reads the whole stream in chunks of 4096 chars and closes it on every path.
     */
    public static String readStreamLimited(InputStream input, long maxLength, String name)
            throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder content = new StringBuilder();
            char[] buf = new char[4 * 1024];
            int len;
            while ((len = reader.read(buf, 0, buf.length)) > 0) {
                content.append(buf, 0, len);

                // The check runs after each chunk, so the limit can be passed by up to one chunk
                // before the throw. With two full reads and maxLength 5000, it throws when content
                // reaches 8192 chars. A zero or negative limit turns the check off.
                if (maxLength > 0 && content.length() > maxLength) {
                    throw new LengthLimitException(name, maxLength);
                }
            }
            return content.toString();
        } finally {
            // Closing the underlying input still releases it whether reading finished or threw.
            input.close();
        }
    }

    public static String readAssetText(Context context, String fileName)
            throws IOException {
        InputStream input = context.getResources().getAssets().open(fileName);
        return readStreamLimited(input, 0, fileName);
    }

    public static String readFileOrAsset(BaseActivity context, String name) {
        String text = null;
        try {
            // Try to load it from the files
            File cacheFile = new File(context.getFilesDir(), name);
            StringBuilder content = new StringBuilder();
            char[] buf = new char[1024];
            Reader input;

            // A file with this name in the files directory takes precedence over the bundled
            // asset, so a copy written there by copyAssetToFiles or writeInternalFile overrides
            // it.
            if (cacheFile.exists()) {
                input = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
            } else {
                // Try to load it from the assets
                input = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
            }

            int len;
            while ((len = input.read(buf, 0, buf.length)) > 0) {
                content.append(buf, 0, len);
            }
            input.close();
            // Text that fails to decrypt comes back as an empty string, not as the raw file
            // contents.
            text = decryptSetting(content.toString());
        } catch (Exception e) {
            // On an exception the toast shows a decoded prefix plus the exception message, and the
            // method returns null.
            String prefix = StringDecoder.decode("", "");
            Toast toast = Toast.makeText(context, prefix + e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
        return text;
    }

    public static String decryptSetting(String data) {
        try {
            // Empty input, or decryption turned off in settings, gives an empty string. The order
            // matters: first the outer layer keyed by the encoded username, then AES with the
            // secret, then the numeric scramble.
            if (!data.isEmpty() && !settings.isDecryptionDisabled()) {
                String opened = decryptWithK(data);
                String secret = AesHelper.decrypt(opened, getSecret());
                return transformWithCipher(secret);
            } else {
                return "";
            }
        } catch (Exception e) {
            // An exception in any layer, such as a secret that is not numeric, becomes an empty
            // string.
            return "";
        }
    }

    public static String hexDecode(String hexString) {
        // Each pair of characters becomes one byte: the position of the first in this alphabet
        // gives the high four bits and the second the low four. Positions 4 and 1 give (4 << 4) +
        // 1 = 65.
        String HEX_ALPHABET = Encoder.alphabet;
        char[] chars = hexString.toCharArray();
        // An odd trailing character is ignored because the length is halved with integer division.
        byte[] bytes = new byte[chars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int highNibble = HEX_ALPHABET.indexOf(chars[2 * i]);
            int lowNibble = HEX_ALPHABET.indexOf(chars[2 * i + 1]);
            int byteVal = (highNibble << 4) + lowNibble;
            bytes[i] = (byte) (byteVal & 0xFF);
        }
        // The bytes become text in the platform default charset.
        return new String(bytes);
    }

    public static String repeatPlaceholder(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // One decoded string is added per input character, so the output length is
            // text.length() times that string's length.
            sb.append(StringDecoder.decode("", ""));
        }
        return sb.toString();
    }

    public static String decryptWithKey(String encrypted) {
        // Empty input returns before the key is read.
        if (encrypted.isEmpty()) {
            return "";
        }
        String key = getKey();
        try {
            return CipherUtils.decrypt(key, encrypted);
        } catch (Exception e) {
            // When decryption fails, a fixed decoded fallback string is returned instead of the
            // input.
            String fallback = StringDecoder.decode("", "");
            return fallback;
        }
    }

    public static void refreshSettingsA(Context context) {
        try {
            // Writes to settings only when the value read differs from the stored one. Any
            // exception, including a null value making equals throw, leaves settings unchanged.
            String currentSetting = CipherUtils.readSecret(context);
            String validate = settings.getSecret();
            if (!currentSetting.equals(validate)) {
                settings.setSecret(currentSetting);
            }
        } catch (Exception e) {
        }
    }

    public static void refreshSettingsB(Context context) {
        try {
            // Same pattern for the display name, which getKey later returns as the encryption key.
            String currentSetting = CipherUtils.readDisplayName(context);
            String validate = settings.getDisplayName();
            if (!currentSetting.equals(validate)) {
                settings.setDisplayName(currentSetting);
            }
        } catch (Exception e) {
        }
    }

    public static String pickRandomPart(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Text without the separator comes back trimmed. Otherwise one part is chosen uniformly at
        // random and trimmed.
        if (!text.contains(StringDecoder.decode("", ""))) {
            return text.trim();
        }
        // split takes a regular expression and drops trailing empty parts. Text made only of
        // separators gives an empty array, so the whole trimmed text is returned.
        String[] parts = text.split(StringDecoder.decode("", ""));
        if (parts.length == 0) {
            return text.trim();
        }
        Random random = new Random();
        int index = random.nextInt(parts.length);
        String result = parts[index].trim();
        return result;
    }

    public static String encodeAlt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encodeAlt(text);
    }

    /**
     * Each encryptWith helper below turns null or empty input into an empty string and otherwise
     * uses its own value from settings as the key; encryptWithG uses buildSummary.
     */
    public static String encryptWithV(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encryptV(settings.getKeyV(), text);
    }

    public static String encryptWithR(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encryptR(settings.getKeyR(), text);
    }

    public static String encryptWithL(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encryptL(settings.getKeyL(), text);
    }

    public static String encryptWithG(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encryptG(settings.buildSummary(), text);
    }

    public static String encryptWithKey(String text) {
        if (text.isEmpty()) {
            return "";
        }
        // The key is the display name from getKey, which is also what decryptWithKey and decrypt
        // read.
        String key = getKey();
        try {
            return CipherUtils.encrypt(key, text);
        } catch (Exception e) {
            String fallback = StringDecoder.decode("", "");
            return fallback;
        }
    }

    public static String decryptWithK(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // The encoded username from settings keys this layer, the first one decryptSetting
        // removes.
        return CipherUtils.decryptK(settings.getUsernameEncoded(), text);
    }

    /**
     * Thrown by readStreamLimited. Because it is an IOException, it goes through the same throws
     * clauses as ordinary read errors.
     */
    public static class LengthLimitException extends IOException {

        public LengthLimitException(String name, long maxLen) {
            // The message is a localized format string filled with the stream name and the limit.
            super(String.format(PrideVexApplication.getResourceString(StringIds.LENGTH_LIMIT_MESSAGE), name, maxLen));
        }

    }

    public static String transformWithCipher(String text) {
        Scrambler scrambler = new Scrambler();
        scrambler.setAlgorithm(new ScrambleStep());

        // The secret is parsed as an int, so a secret that is not numeric or is out of int range
        // throws NumberFormatException.
        int key = Integer.parseInt(getSecret());
        String encrypted = scrambler.transform(text, key);

        // The second pass runs on the output of the first with the same key, and only that result
        // is returned.
        return scrambler.transform(encrypted, key);
    }

    public static String encodeDefault(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encodeDefault(text);
    }

    // Shifts ASCII-range letters by five places; letters without case are dropped
    public static String rot5(String text) {
        StringBuilder result = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (Character.isLetter(ch)) {
                if (Character.isUpperCase(ch)) {
                    // 'X' is 23 and (23 + 5) % 26 = 2, giving 'C'. The lowercase branch wraps the
                    // same way.
                    result.append((char) (((ch - 'A' + 5) % 26) + 'A'));
                } else if (Character.isLowerCase(ch)) {
                    result.append((char) (((ch - 'a' + 5) % 26) + 'a'));
                }
            } else {
                // Digits, spaces and punctuation pass through unchanged.
                result.append(ch);
            }
        }
        String shifted = result.toString();
        return shifted;
    }

    public static String encodeBase(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.encodeBase(text);
    }

    public static boolean copyToClipboard(Context context, String recipient) {
        try {
            // The service name is a decoded string. Any failure, such as a null service, is logged
            // and reported as false.
            ClipboardManager clip_board = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
            ClipData clip_data = null;
            String label = StringDecoder.decode("", "");
            clip_data = ClipData.newPlainText(label, recipient);
            clip_board.setPrimaryClip(clip_data);
            return true;
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return false;
    }

    public static String decodeBase(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return CipherUtils.decodeBase(text);
    }

    public static String getKey() {
        String key = "";
        try {
            // Any failure reading the display name leaves the key as an empty string.
            key = settings.getDisplayName();
        } catch (Exception e) {
        }
        return key;
    }

    public static String getClipboardText(Context context) {
        String serviceName = StringDecoder.decode("", "");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(serviceName);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            // Only the first item of the primary clip is read. coerceToText also turns URI or
            // intent items into text.
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
            if (text != null) {
                return text.toString();
            }
        }
        // null means there is no clipboard service, no clip, or no text.
        return null;
    }

    public static String getSecret() {
        return settings.getSecret();
    }

    public static Context getContextOrApp() {
        // Falls back to the application singleton when no AppUtils2 has been constructed yet.
        return appContext == null ? PrideVexApplication.getInstance() : appContext;
    }

    public static String decrypt(String text) {
        try {
            return CipherUtils.decrypt(getKey(), text);
        } catch (Exception e) {
            // Unlike decryptWithKey, a failure returns the input unchanged, so the result alone
            // does not show whether decryption happened.
            return text;
        }
    }

    public static String decode(String text) {
        return text;
    }

    public static String normalize(String text) {
        return text.trim();
    }

    public static String sanitize(String text) {
        return text.replace("\n", "").replace("\r", "");
    }

    public static String unwrap(String text) {
        // Strips one pair of surrounding double quotes, so "ab" in quotes becomes ab. The length
        // check keeps a single quote character as it is.
        return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    public static String restore(String text) {
        return text;
    }

    public static String expand(String text) {
        return text;
    }

    public static String unescape(String text) {
        // Turns the two-character sequence backslash followed by n into a real newline. Other
        // escapes stay as they are.
        return text.replace("\\n", "\n");
    }

    public static String toKey(String hex) {
        return hexDecode(hex);
    }

    /**
     * What decryptSetting reads back: the three steps of decryptSetting undone in reverse order (the scramble with
     * the numeric secret, AES with the secret, AES with the encoded username as the outer layer).
     */
    public static String encryptSetting(String text) throws Exception {
        return CipherUtils.encrypt(settings.getUsernameEncoded(), CipherUtils.encrypt(getSecret(), transformWithCipher(text)));
    }
}
