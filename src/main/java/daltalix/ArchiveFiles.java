package daltalix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import okio.BufferedSource;
import okio.Okio;

/**
 * Writes archive files. Each file's CRC32 is kept beside it, in the same name with ".crc".
 */
public final class ArchiveFiles {

    public static boolean write(File file, String data) {
        try {
            writeText(file, data);
            writeText(crcFile(file), Long.toString(crc(data)));
            return true;
        } catch (IOException e) {
            ConsoleLog.error(e + " when archiving events(" + file.getName() + "):" + e.getMessage());
            return false;
        }
    }

    public static void delete(File file) {
        file.delete();
        crcFile(file).delete();
    }

    /**
     * False when the kept CRC is missing, unreadable or not that of data.
     */
    public static boolean verifyCrc(File file, String data, SessionType sessionType) {
        try (BufferedSource kept = Okio.buffer(Okio.source(new FileInputStream(crcFile(file))))) {
            return Long.parseLong(kept.readUtf8().trim()) == crc(data);
        } catch (IOException | NumberFormatException e) {
            ConsoleLog.error(String.format("<%s> %s when reading the CRC of %s", sessionType.value, e, file.getName()));
            return false;
        }
    }

    /**
     * Only SZM reads its archive back; OEWA counts what it cannot send instead.
     */
    public static boolean isArchivingEnabled(SessionType sessionType) {
        return sessionType == SessionType.SZM;
    }

    public static File crcFile(File file) {
        return new File(file.getPath() + ".crc");
    }

    public static long crc(String data) {
        CRC32 crc = new CRC32();
        crc.update(data.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static void writeText(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
