/*
 * Creates or truncates target/name and writes the text as UTF-8. The target folder must already
 * exist, or the FileOutputStream constructor throws.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes a profile's text into the file of the given name in the target folder. */
public final class ProfileWriter {
    private ProfileWriter() {
    }

    public static void write(String content, String name, String target) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(target, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
