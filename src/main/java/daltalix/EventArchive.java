package daltalix;

import android.content.Context;

/**
 * The archive directory of one session type as the app comes and goes. Leaving, an events archive
 * that holds no events is removed, so that nothing empty stays behind; coming back, the directory
 * is made again if it has gone, so that the next writes find it.
 */
public final class EventArchive {
    public final SessionType sessionType;

    public EventArchive(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void clear(Context context) {
        EventStore store = new EventStore(context);
        if (ArchiveFiles.isArchivingEnabled(sessionType) && store.eventsFile.exists() && store.loadEvents(sessionType).length() == 0) {
            ArchiveFiles.delete(store.eventsFile);
        }
    }

    public void restore(Context context) {
        // EventStore makes the directory as it is created.
        new EventStore(context);
    }
}
