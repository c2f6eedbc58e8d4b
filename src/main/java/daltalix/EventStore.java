/*
 * Persists event batches as JSON archive files in a private app directory, one file for pending
 * events and one for the batch being sent. Writes go through writeArchive, which may first augment
 * the array with a key and then hands the text to ArchiveFiles. Reads go through readArchive,
 * which deletes files of 2 MB or more, requires archiving to be enabled for the session type and a
 * passing CRC, and otherwise yields an empty array. discardSending and deleteSending remove the
 * sending file when it exists.
 */
package daltalix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Holds the two archive files under the app's private "daltalix" directory: pending events and
 * the batch currently being sent.
 */
public final class EventStore
{
    public final File eventsFile;
    public final File sendingFile;

    /**
     * Creates the daltalix directory under the app's files dir when it is absent; only the paths
     * are fixed here, the archive files themselves are not created.
     */
    public EventStore(Context context)
    {
        File dataPath = new File(context.getFilesDir(), "daltalix");
        if (!dataPath.exists())
        {
            dataPath.mkdirs();
        }

        eventsFile = new File(dataPath, "events.dat");
        sendingFile = new File(dataPath, "sending.dat");
    }

    public JSONArray loadEvents(SessionType sessionType)
    {
        return readArchive(eventsFile, sessionType);
    }

    public final JSONArray readArchive(File archiveFile, SessionType sessionType)
    {
        // if file is oversized, log error and delete archive
        if (archiveFile.exists()) {
            // Size in megabytes: 2,097,152 bytes gives exactly 2.0 and is deleted, while 1,572,864
            // bytes gives 1.5 and is read.
            double fileLength = archiveFile.length();
            fileLength = fileLength / 1024;
            fileLength = fileLength / 1024;
            if (fileLength >= 2) {
                ArchiveFiles.delete(archiveFile);
                ConsoleLog.error("Deleted archived events, since file size >= 2MB.");
                return new JSONArray();
            }

        }
        // read and verify the archive, if it exists and archiving is enabled; otherwise return an empty JSONArray
        if (archiveFile.exists() && ArchiveFiles.isArchivingEnabled(sessionType)) {
            StringBuilder builder = new StringBuilder();

            String jsonString;
            try {
                BufferedReader br = new BufferedReader(new FileReader(archiveFile));

                // read all lines into one string
                String nextLine;
                // Lines are joined without their line breaks, so the parsed text is the file
                // content minus newlines.
                try {
                    while ((nextLine = br.readLine()) != null) {
                        builder.append(nextLine);
                    }
                } finally {
                    br.close();
                }
                jsonString = builder.toString();

                // An empty file skips the CRC check and parsing and falls through to the empty
                // array, without deleting the file.
                if (jsonString.length() > 0) {
                    // A CRC mismatch deletes the archive, so its events are lost; a parse failure
                    // below only logs and leaves the file in place.
                    if (!ArchiveFiles.verifyCrc(archiveFile, jsonString, sessionType)) {
                        ConsoleLog.error("CRC check on event archive (" + archiveFile.getName() + ") failed! Discarding corrupted events!");
                        ArchiveFiles.delete(archiveFile);
                    } else {

                        try {
                            JSONTokener jt = new JSONTokener(jsonString);
                            // A top-level value that is not an array throws ClassCastException,
                            // which is caught below, and the caller gets an empty array.
                            return (JSONArray) jt.nextValue();
                        } catch (JSONException e) {
                            ConsoleLog.error(e + " when parsing events(" + archiveFile.getName() + "):" + e.getMessage());
                        } catch (Exception e) {
                            ConsoleLog.error(e + " when parsing events(" + archiveFile.getName() + "):" + e.getMessage());
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                ConsoleLog.error(e + " when unarchiving events(" + archiveFile.getName() + "):" + e.getMessage());
            } catch (IOException e) {
                ConsoleLog.error(e + " when unarchiving events(" + archiveFile.getName() + "):" + e.getMessage());
            } catch (Exception e) {
                ConsoleLog.error(e + " when unarchiving events(" + archiveFile.getName() + "):" + e.getMessage());
            } catch (AssertionError e) {
                ConsoleLog.error(e + " when unarchiving events(" + archiveFile.getName() + "):" + e.getMessage());
            }
        }

        return new JSONArray();
    }

    public void discardSending()
    {
        deleteSending();
    }

    public final boolean writeArchive(File archiveFile, JSONArray jsonArray, ArchiveKeyProvider keyProvider)
    {
        // Without a key provider the array is written as is; with one, the augmented array is what
        // reaches disk.
        if (keyProvider != null)
        {
            jsonArray = ArrayAugmenter.augment(jsonArray, keyProvider.getKey());
        }
        String data = jsonArray.toString();

        return ArchiveFiles.write(archiveFile, data);
    }

    public boolean saveEvents(JSONArray events, ArchiveKeyProvider keyProvider)
    {
        // A null array writes nothing and reports false.
        if(events != null) {
            return writeArchive(eventsFile, events, keyProvider);
        }

        return false;
    }

    public JSONArray loadSending(SessionType sessionType) {
        return readArchive(sendingFile, sessionType);
    }

    public void deleteSending()
    {
        // Deleting is skipped when the file is absent, so a repeated call does nothing.
        if (hasSending())
        {
            ArchiveFiles.delete(sendingFile);
        }
    }

    public boolean saveSending(JSONArray events, ArchiveKeyProvider keyProvider)
    {
        if(events != null) {
            return writeArchive(sendingFile, events, keyProvider);
        }
        return false;
    }

    public boolean hasSending()
    {
        return sendingFile.exists();
    }
}
