/*
 * Coordinates one tracking session: it queues logged events, keeps them in memory and in an event
 * store, and hands them in batches to a send thread. Nearly every public method wraps its work in
 * a SessionTask posted to the tracking thread, so the event array, config, event store and
 * dispatch thread are changed inside those tasks. Events go from sendEvent through processEvent
 * and enqueueEvent into the in-memory array, then through sendEvents to a SendTask thread.
 * finishDispatch or reenqueueEventsThenDispatch closes each send. For SZM sessions it also builds
 * a consent string from TCF values in shared preferences and rebuilds it when those values change.
 */
package daltalix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import prefs.PreferencesProvider;

public class SessionManager {

  /**
   * Starts true, so the first onEnterForeground only clears it; later foreground entries reload
   * the config while the session is running.
   */
  public boolean active = true;
  public final SessionType sessionType;
  public final Context context;
  /**
   * Set from the config for SZM sessions. When true, SZM events carry tcfConsentString and
   * processingStatus, and the preference listener is registered.
   */
  public boolean tcfAutoProcessing = false;
  public final String clientId;
  public final String hybridIdentifier;
  public String userId;
  public PrivacyLevel privacySettings;
  public final EventArchive archive;
  public ArchiveKeyProvider config;
  public TrackingSession.LogListener configListener;
  public EventStore eventStore;
  /**
   * Result of the last TCF evaluation. updateTcfConsent resets it to SUCCESS and lowers it when a
   * TCF preference holds a value of the wrong type.
   */
  public ProcessingStatus processingStatus = ProcessingStatus.SUCCESS;
  /**
   * Consent string attached to SZM events when automatic TCF processing is off or has not produced
   * a string.
   */
  public String defaultConsentString = "0000000000";
  /**
   * Set by generateTcfConsent and null until then. It is cleared when auto processing is turned
   * off or the stored policy version is below 2.
   */
  public String tcfConsentString = null;
  public boolean sessionStarted = false;

  /**
   * Records a forced dispatch that was requested while a send was running, so that finishDispatch
   * can start another forced send afterwards.
   */
  public boolean forceDispatchPending = false;
  /**
   * Non-null while a send thread is in flight. sendEvents refuses to start another send until
   * finishDispatch or reenqueueEventsThenDispatch sets it back to null.
   */
  public Thread dispatchThread = null;
  public final SharedPreferences preferences;
  /**
   * In-memory queue of event JSON objects waiting to be sent. sendEvents swaps it for an empty
   * array when it hands a batch to the send thread.
   */
  public JSONArray events = new JSONArray();
  /**
   * Kept in a final field so that the same instance can be unregistered later. SharedPreferences
   * holds its listeners weakly, so a lambda with no other reference could be collected.
   */
  public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (sharedPreferences, key) -> {
    // When TCF apps is updating preferences
    onPreferenceChanged(sharedPreferences, key);
  };
  /**
   * The debounced TCF update currently waiting on the handler. It is kept so that the next
   * preference change can cancel it.
   */
  public Runnable pendingCallback;
  /**
   * Main-looper handler used only for the debounce delay; the consent update itself is posted on
   * to the tracking thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Only stores its arguments and starts nothing. Event store and config stay null until start()
   * posts its task and loadConfig runs.
   */
  public SessionManager(Context context, SessionType sessiontype, String clientId,
                        String hybridIdentifier, String userId, PrivacyLevel privacySettings) {
    this.sessionType = sessiontype;
    this.context = context;
    this.clientId = clientId;
    this.hybridIdentifier = hybridIdentifier;
    this.userId = userId;
    this.privacySettings = privacySettings;
    // The archive and preferences are fixed for the life of the manager, unlike the event store
    // and config.
    this.archive = new EventArchive(sessionType);
    this.preferences = PreferencesProvider.getSharedPreferences(context);
  }

  /**
   * Static accessors and forwarders used by the anonymous task classes below. Each setter returns
   * the value it stored.
   */
  public static String getDefaultConsentString(SessionManager manager) {
    return manager.defaultConsentString;
  }

  public static ProcessingStatus getProcessingStatus(SessionManager manager) {
    return manager.processingStatus;
  }

  public static boolean setActive(SessionManager manager, boolean active) {
    manager.active = active;
    return active;
  }

  public static void unarchiveEventsNow(SessionManager manager) {
    manager.unarchiveEvents();
  }

  public static SessionType getSessionType(SessionManager manager) {
    return manager.sessionType;
  }

  public static boolean setSessionStarted(SessionManager manager, boolean started) {
    manager.sessionStarted = started;
    return started;
  }

  public static void checkForcedDispatchFor(SessionManager manager) {
    manager.checkForcedDispatch();
  }

  /**
   * Goes through dispatchEvents, so it always passes cleanupKeepAlive as true, unlike
   * dispatchEventsFor.
   */
  public static void forwardDispatch(SessionManager manager, boolean force) {
    manager.dispatchEvents(force);
  }

  public static boolean isActive(SessionManager manager) {
    return manager.active;
  }

  public static boolean setForceDispatchPending(SessionManager manager, boolean pending) {
    manager.forceDispatchPending = pending;
    return pending;
  }

  public static void setTcfAutoProcessingFor(SessionManager manager, boolean enabled) {
    manager.setTcfAutoProcessing(enabled);
  }

  public static boolean isSessionStartedFor(SessionManager manager) {
    return manager.sessionStarted;
  }

  public static void updateConfig(SessionManager manager) {
    manager.loadConfig();
  }

  public static void restoreArchiveFor(SessionManager manager) {
    manager.restoreArchive();
  }

  public static ArchiveKeyProvider getConfig(SessionManager manager) {
    return manager.config;
  }

  public static Context getSessionContext(SessionManager manager) {
    return manager.context;
  }

  public static JSONArray getEvents(SessionManager manager) {
    return manager.events;
  }

  public static ArchiveKeyProvider setConfig(SessionManager manager, ArchiveKeyProvider config) {
    manager.config = config;
    return config;
  }

  public static void archiveEventsFor(SessionManager manager) {
    manager.archiveEvents();
  }

  public static EventStore setEventStore(SessionManager manager, EventStore store) {
    manager.eventStore = store;
    return store;
  }

  public static void logCachedEvents(SessionManager manager) {
    manager.logCachedEventCount();
  }

  public static Thread setDispatchThread(SessionManager manager, Thread thread) {
    manager.dispatchThread = thread;
    return thread;
  }

  public static EventStore getEventStore(SessionManager manager) {
    return manager.eventStore;
  }

  public static Thread getDispatchThread(SessionManager manager) {
    return manager.dispatchThread;
  }

  public static JSONArray setEvents(SessionManager manager, JSONArray events) {
    manager.events = events;
    return events;
  }

  public static boolean isForceDispatchPending(SessionManager manager) {
    return manager.forceDispatchPending;
  }

  public static SharedPreferences getPreferences(SessionManager manager) {
    return manager.preferences;
  }

  public static EventArchive getArchive(SessionManager manager) {
    return manager.archive;
  }

  public static TrackingSession.LogListener getConfigListener(SessionManager manager) {
    return manager.configListener;
  }

  public static void checkStalledEvents(SessionManager manager) {
    manager.reenqueueStalledEvents();
  }

  public static void enqueueEventFor(SessionManager manager, LogEvent event, boolean dispatch) {
    manager.enqueueEvent(event, dispatch);
  }

  public static void dispatchEventsFor(SessionManager manager, boolean force, boolean cleanupKeepAlive) {
    manager.sendEvents(force, cleanupKeepAlive);
  }

  public static boolean isTcfAutoProcessing(SessionManager manager) {
    return manager.tcfAutoProcessing;
  }

  public static String getTcfConsentString(SessionManager manager) {
    return manager.tcfConsentString;
  }

  public Context getContext() {
    return context;
  }

  public boolean isSessionRunning() {
    return sessionStarted;
  }

  /**
   * Is called by the application, because it is in the foreground.
   */
  public void onEnterForeground() {
    // Inside this task, each call that enqueues work (unarchive, forced-dispatch check, config
    // load, foreground event, archive restore) only posts a task. Those tasks are posted in the
    // order they appear here, so the stored events are unarchived before the foreground event is
    // handed to processEvent.
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        unarchiveEventsNow(SessionManager.this);
        checkForcedDispatchFor(SessionManager.this);

        // The first foreground entry after construction only clears the flag. Later entries reload
        // the config, but only when the session is running.
        if (isActive(SessionManager.this)) {
          setActive(SessionManager.this, false);
        } else if (isSessionStartedFor(SessionManager.this)) {
          updateConfig(SessionManager.this);
        }

        sendEvent(new SessionEvent(SessionEvent.EventType.EnterForeground));
        restoreArchiveFor(SessionManager.this);
      }
    });
  }

  /**
   * Is called by the app, because it is in the background.
   */
  public void onEnterBackground() {
    // The archive clear is posted before the background event, which is then processed with a
    // forced dispatch.
    clearArchive();
    processEvent(new SessionEvent(SessionEvent.EventType.EnterBackground), true);
  }

  public void start() {
    // The tracking thread is started here only if it is not already running, because every task
    // below is posted to it.
    if (!TrackingSession.getTrackingThread().isRunning()) {
      TrackingSession.getTrackingThread().start();
    }
    enqueueTask(new SessionTask() {

      @Override
      public void execute() {
        // A missing default config is treated as an integration error and stops the task with an
        // exception before any state is set.
        if (!ArchiveKeyProvider.hasDefaultConfig(getSessionContext(SessionManager.this), getSessionType(SessionManager.this))) {
          throw new RuntimeException("The DaltaLix default config file could not be found! Please make sure you included the DaltaLix Library correctly (see Integration Guide)!");
        }

        setEventStore(SessionManager.this, new EventStore(getSessionContext(SessionManager.this)));
        ConfigLoader.initialize(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));
        // The stalled-events check is posted before onStartSession posts the config load and the
        // forced dispatch. This way, events left in the in-flight copy are merged back before the
        // first dispatch is posted.
        checkStalledEvents(SessionManager.this);
        onStartSession();
      }
    });
  }

  public void setPrivacySettings(PrivacyLevel privacy) {
    applyPrivacySettings(privacy);
  }

  public void setUserId(String userId) {
    updateUserId(userId);
  }

  /**
   * Reads and writes of userId share this object's lock through updateUserId.
   */
  public final synchronized String getUserId() {
    return userId;
  }

  public final synchronized void updateUserId(String userId) {
    this.userId = userId;
  }

  public String getClientId() {
    return this.clientId;
  }

  public String getHybridIdentifier() {
    return this.hybridIdentifier;
  }

  public PrivacyLevel getPrivacySettings() {
    return privacySettings;
  }

  public String currentUserId() {
    return getUserId();
  }

  public void sendEvent(Event event) {
    processEvent(event, false);
  }

  /**
   * Builds the LogEvent inside the task, so it uses the consent values current when the task runs,
   * not when the call was made.
   */
  public void processEvent(final Event event, final boolean dispatch) {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        SessionManager manager = SessionManager.this;
        // SZM events get the TCF consent string when auto processing is on and a string exists,
        // and the default string otherwise. They get processingStatus under auto processing and
        // SUCCESS otherwise. Other session types get null for both. Example: auto processing on
        // with tcfConsentString still null gives the default string together with the current
        // processingStatus.
        enqueueEventFor(SessionManager.this,
                EventFactory.create(manager.getSessionContext(manager),
                        event,
                        manager.getSessionType(manager) == SessionType.SZM ? (manager.isTcfAutoProcessing(manager) && manager.getTcfConsentString(manager) != null ? manager.getTcfConsentString(manager) : manager.getDefaultConsentString(manager)) : null,
                        manager.getSessionType(manager) == SessionType.SZM ? (manager.isTcfAutoProcessing(manager) ? manager.getProcessingStatus(manager) : ProcessingStatus.SUCCESS) : null),
                dispatch);
      }
    });
  }

  /**
   * Summary:
   * 1. Check if the session has been terminated already.
   * 2. Use the current config to determine if this event is enabled.
   * 3. Add the event to the cached events, depending on config, session type and internet connection.
   * 4. Request a dispatch of the cached events.
   *
   * @param event    Event to be processed
   * @param dispatch If true, the dispatch is forced.
   */
  public final void enqueueEvent(final LogEvent event, final boolean dispatch) {
    // The event checks run in their own posted task, after any tasks already queued ahead of it.
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        // We may drop events here if the session has been terminated.
        if (!isSessionStartedFor(SessionManager.this)) {
          ConsoleLog.info(String.format("<%s> Event \"%s.%s\" is not logged because IOLSession has been terminated.", getSessionType(SessionManager.this).toString(), event.getCategory(), event.getAction()));
          return;
        }

        // Check if event is enabled in current config.
        if (!getConfig(SessionManager.this).isEventEnabled(event.getCategory(), event.getAction())) {
          ConsoleLog.logDisabledEvent(getSessionType(SessionManager.this), event);
          return;
        }

        // With offline logging, every event is kept and archived regardless of the connection
        // state.
        if (getConfig(SessionManager.this).isOfflineLoggingEnabled()) {
          getEvents(SessionManager.this).put(event.toJson());
          archiveEventsFor(SessionManager.this);
          ConsoleLog.logEvent(getSessionType(SessionManager.this), event);
        } else {
          final EventCounter counter = EventCounter.getInstance(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));

          switch (getSessionType(SessionManager.this)) {
            case SZM:
              if (NetworkUtil.isConnected(getSessionContext(SessionManager.this))) {
                // Only log SZM events, if there is an active internet connection
                getEvents(SessionManager.this).put(event.toJson());
              }
              // The console log and the archive write run even when the event was skipped for
              // being offline.
              ConsoleLog.logEvent(getSessionType(SessionManager.this), event);
              archiveEventsFor(SessionManager.this);
              break;
            case OEWA:
              // OEWA events seen while offline are not stored; only the event counter grows by
              // one.
              if (!NetworkUtil.isConnected(getSessionContext(SessionManager.this))) {
                counter.increment(1L);
              } else {
                getEvents(SessionManager.this).put(event.toJson());
                ConsoleLog.logEvent(getSessionType(SessionManager.this), event);
              }
              break;
          }
        }
        if (BuildConfig.DEBUG) {
          logCachedEvents(SessionManager.this);
        }
        // Requests a dispatch. Without force, sendEvents waits until maxBulkEvents events have
        // collected.
        forwardDispatch(SessionManager.this, dispatch);
      }
    });
  }

  public void onResetConfig(final ResetReason reason) {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        TraceLog.trace("IOLSession starts processing code: " + reason);
        // The expiry date is reset for every reason; only C2 and C3 also replace the cached
        // config.
        Date currentTimeStamp = ConfigLoader.ConfigExpiry.resetExpirationDate(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));
        ConsoleLog.debug(reason + ": Resetting config expiration date to " + DateFormatter.format(currentTimeStamp));

        // C2 deletes the cache and falls back to the bundled default config; C3 deletes it and
        // loads again through ConfigLoader.load. Both notify the config listener with the new
        // identifier.
        if (reason == ResetReason.C2) {
          ConsoleLog.debug(reason + ": Deleted current cached config: " + getConfig(SessionManager.this).getIdentifier());
          TraceLog.trace(reason + ": Deleted config json\n" + getConfig(SessionManager.this).toString());
          ArchiveKeyProvider.deleteCachedConfig(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));
          setConfig(SessionManager.this, ArchiveKeyProvider.loadDefaultConfig(getSessionContext(SessionManager.this), getSessionType(SessionManager.this)));
          if (getConfigListener(SessionManager.this) != null) {
            getConfigListener(SessionManager.this).onLog(getConfig(SessionManager.this).getIdentifier());
          }
          ConsoleLog.debug(reason + ": Using default config: " + getConfig(SessionManager.this).getIdentifier());
          TraceLog.trace(reason + ": Default config json\n" + getConfig(SessionManager.this).toString());
        } else if (reason == ResetReason.C3) {
          ConsoleLog.debug(reason + ": Deleted current cached config: " + getConfig(SessionManager.this).getIdentifier());
          TraceLog.trace(reason + ": Deleted config json\n" + getConfig(SessionManager.this).toString());
          ArchiveKeyProvider.deleteCachedConfig(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));
          setConfig(SessionManager.this, ConfigLoader.load(getSessionContext(SessionManager.this), getSessionType(SessionManager.this)));
          if (getConfigListener(SessionManager.this) != null) {
            getConfigListener(SessionManager.this).onLog(getConfig(SessionManager.this).getIdentifier());
          }
          ConsoleLog.debug(reason + ": Using config: " + getConfig(SessionManager.this).getIdentifier());
          TraceLog.trace(reason + ": Config json\n" + getConfig(SessionManager.this).toString());
        }
        // The new config may change the TCF setting, so it is applied again for SZM sessions.
        if (getSessionType(SessionManager.this) == SessionType.SZM) {
          setTcfAutoProcessingFor(SessionManager.this, getConfig(SessionManager.this).isTcfAutoProcessingEnabled());
        }
      }
    });
  }

  public void dispatchEventsForced() {
    dispatchEvents(true);
  }

  public final void dispatchEvents(boolean force) {
    sendEvents(force, true);
  }

  /**
   * Re-queues the given events without starting a new send.
   */
  public void reenqueueEvents(JSONArray states) {
    reenqueueEventsThenDispatch(states, false);
  }

  public void sendStartEvent() {
    enqueueTask(new SessionTask() {

      @Override
      public void execute() {
        sendEvent(new SessionEvent(SessionEvent.EventType.Start));
      }
    });
  }

  /**
   * Closes a send whose events must be kept. The returned events are merged with those logged
   * meanwhile, the store is rewritten, the in-flight copy is deleted, and dispatchThread is
   * cleared so that later sends may start. A requested resend is forced and passes
   * cleanupKeepAlive as false.
   */
  public void reenqueueEventsThenDispatch(final JSONArray reenqueued, final boolean dispatch) {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        // An empty array skips the merge, but the store is still saved and the dispatch slot is
        // still freed.
        if (reenqueued.length() > 0) {
          TraceLog.trace("Cached: " + getEvents(SessionManager.this).length() + " events.");
          TraceLog.trace("Reenqueued: " + reenqueued.length() + " events.");
          setEvents(SessionManager.this, EventMerger.merge(reenqueued, getEvents(SessionManager.this)));
          TraceLog.trace("Merged: " + getEvents(SessionManager.this).length() + " events.");
          TraceLog.trace("Events: " + getEvents(SessionManager.this).toString());
        }

        if (getEventStore(SessionManager.this) != null) {
          getEventStore(SessionManager.this).saveEvents(getEvents(SessionManager.this), getConfig(SessionManager.this));
          if (getEventStore(SessionManager.this).hasSending()) {
            getEventStore(SessionManager.this).deleteSending();
          }
        }

        // Runs on every path through this task; while dispatchThread stays set, sendEvents keeps
        // refusing to send.
        setDispatchThread(SessionManager.this, null);

        if (dispatch) {
          dispatchEventsFor(SessionManager.this, true, false);
        }
      }
    });
  }

  /**
   * Runs inside the start task. loadConfig and dispatchEvents only post tasks, and the config load
   * is posted before the forced dispatch that reads the config.
   */
  public void onStartSession() {
    if (!sessionStarted) {
      ConsoleLog.info(String.format("<%s> IOLSession has been restarted.", getSessionType(SessionManager.this).value + " -> privacySetting: " + getPrivacySettings()));

      sessionStarted = true;
    }
    ConsoleLog.debug("Checking config onStartSession");
    loadConfig();
    dispatchEvents(true);
  }

  /**
   * After this task runs, enqueueEvent and sendEvents drop their work until onStartSession sets
   * the flag again. The in-memory events and the in-flight copy are discarded.
   */
  public void onTerminateSession() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (isSessionStartedFor(SessionManager.this)) {
          ConsoleLog.info(String.format("<%s> IOLSession has been terminated and " + getEvents(SessionManager.this).length() + " Events have been deleted!", getSessionType(SessionManager.this).value));
        }

        setSessionStarted(SessionManager.this, false);

        if (getEventStore(SessionManager.this) != null) {
          getEventStore(SessionManager.this).discardSending();
        }

        setEvents(SessionManager.this, new JSONArray());
      }
    });
  }

  /**
   * Loads stored events only when the in-memory array is empty, so a populated array is neither
   * overwritten nor doubled. It does nothing without a store or with event storage disabled.
   */
  public final void unarchiveEvents() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (getEventStore(SessionManager.this) == null) {
          return;
        }

        if (getConfig(SessionManager.this) != null && getConfig(SessionManager.this).isEventStorageEnabled()) {
          if (getEvents(SessionManager.this) != null && getEvents(SessionManager.this).length() > 0) {
            ConsoleLog.verbose(getEvents(SessionManager.this).length() + " cached events still in memory");
          } else {
            setEvents(SessionManager.this, getEventStore(SessionManager.this).loadEvents(getSessionType(SessionManager.this)));

            if (getEvents(SessionManager.this).length() > 0) {
              ConsoleLog.verbose("Unarchived " + getEvents(SessionManager.this).length() + " cached events");
            }
          }
        }
      }
    });
  }

  /**
   * Forces a send whenever the store still holds events, even if fewer than maxBulkEvents have
   * collected.
   */
  public final void checkForcedDispatch() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (getEventStore(SessionManager.this) == null) {
          return;
        }

        if (getConfig(SessionManager.this) != null && getConfig(SessionManager.this).isEventStorageEnabled()) {
          JSONArray events = getEventStore(SessionManager.this).loadEvents(getSessionType(SessionManager.this));
          if (events != null && events.length() > 0) {
            dispatchEventsForced();
          }
        }
      }
    });
  }


  /**
   * Reads config directly for the vendor list. Its callers shown here (applyTcfListener from a
   * config load or reset, and the debounced update) run after a config has been set.
   */
  public final void updateTcfConsent(android.content.SharedPreferences preferences) {
    String tcString = getPreferenceString(preferences, "IABTCF_TCString");
    // An empty, missing or wrongly typed TC string leaves the current consent string and
    // processing status as they are.
    if (tcString.length() == 0) {
      return;
    }

    ConsoleLog.debug("TCF2.0 consent data changed, updating IO TCF consent.");
    // Each update judges the data anew; a read below that fails marks the status again.
    processingStatus = ProcessingStatus.SUCCESS;

    try {
      // required for TCF 2.0
      int policyIsValid = preferences.getInt("IABTCF_PolicyVersion", 0);
      // A policy version below 2, or an absent one (read as 0), means there is no TCF 2.0 data.
      // The consent string is cleared, but the status stays SUCCESS.
      if (policyIsValid < 2) {
        ConsoleLog.warning("No valid TCF2.0 data found.");
        tcfConsentString = null;
        return;
      }
    } catch (ClassCastException ex) {
      processingStatus = ProcessingStatus.INVALID_PRECONDITION_DATA;
      ConsoleLog.warning("TCF2.0 data found, but not valid or consistent. Please check CMP implementation.");

      tcfConsentString = null;
      return;
    }

    // Without configured vendors, no string is built and any earlier tcfConsentString is kept.
    if (config.getTcfVendors().size() == 0) {
      ConsoleLog.warning("No TCF vendors present to perform automatic processing.");
      return;
    }

    // If any of these five keys holds a value of the wrong type, it reads as empty and sets
    // INVALID_PROCESSING_DATA, yet the string is still generated.
    String vendorConsents = getPreferenceStringSafe(preferences, "IABTCF_VendorConsents");
    String vendorLIs = getPreferenceStringSafe(preferences, "IABTCF_VendorLegitimateInterests");
    String purposeConsents = getPreferenceStringSafe(preferences, "IABTCF_PurposeConsents");
    String purposeLIs = getPreferenceStringSafe(preferences, "IABTCF_PurposeLegitimateInterests");
    String specialFeatures = getPreferenceStringSafe(preferences, "IABTCF_SpecialFeaturesOptIns");

    generateTcfConsent(tcString, config.getTcfVendors(), vendorConsents, vendorLIs, purposeConsents, purposeLIs, specialFeatures);
  }

  /**
   * Builds "01" followed by four hex digits per vendor, in the config's vendor order, and
   * lower-cases the result. A vendor's purposes come from the purpose consents if its consent bit
   * is set and from the purpose LIs if its LI bit is set, OR-ed together; special features are
   * added for every vendor. Example: vendors [1, 2], vendor consents "10", purpose consents "11",
   * nothing else set. Vendor 1 gives 3, "0003"; vendor 2 gives "0000"; the result is "0100030000".
   */
  public final void generateTcfConsent(String tcString, List<Integer> vendors, String vendorConsents, String vendorLIs, String purposeConsents, String purposeLIs, String specialFeatures) {

    // A null or empty vendor list leaves tcfConsentString unchanged.
    if (vendors == null || vendors.size() == 0) {
      return;
    }

    StringBuilder consent = new StringBuilder("01");

    for (Integer vendor : vendors) {
      List<Integer> consentBits = new ArrayList<>();
      List<Integer> legitInteBits = new ArrayList<>();
      if (isConsentBitSet(vendor, vendorConsents)) {
        consentBits = parseBits(purposeConsents);
      }
      if (isConsentBitSet(vendor, vendorLIs)) {
        legitInteBits = parseBits(purposeLIs);
      }
      // Special-feature bits do not depend on the vendor, so every vendor gets the same ones.
      List<Integer> specialFeatureBits = parseBits(specialFeatures);

      List<Integer> mergedVendorBits = orLists(consentBits, legitInteBits);
      String vendorHex = formatConsentHex(mergedVendorBits, specialFeatureBits);
      consent.append(vendorHex);
    }

    String io_tcf_string = consent.toString().toLowerCase(Locale.ROOT);

    ConsoleLog.info("Automatic consent generation: TCString: " + tcString
            + " => IO TCF consent: " + io_tcf_string);
    tcfConsentString = io_tcf_string;
  }

  /**
   * Turns a string such as "101" into [1, 0, 1]. Characters that are not digits are skipped after
   * the stack trace is printed, and null gives an empty list.
   */
  public final List<Integer> parseBits(String bits) {
    List<Integer> parsedBits = new ArrayList<>();
    if (bits == null) {
      return parsedBits;
    }
    for (int x = 0; x < bits.length(); x++) {
      String bit = String.valueOf(bits.charAt(x));
      try {
        parsedBits.add(Integer.valueOf(bit));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return parsedBits;
  }

  /**
   * Element-wise OR that pads the shorter list with zeros, so [1, 0] and [0, 0, 1] give [1, 0, 1].
   */
  public final List<Integer> orLists(List<Integer> a, List<Integer> b) {
    List<Integer> result = new ArrayList<>();
    int size = Math.max(a.size(), b.size());
    for (int i = 0; i < size; ++i) {
      Integer valueA = getIntAt(a, i);
      Integer valueB = getIntAt(b, i);
      result.add(orBits(valueA, valueB));
    }
    return result;
  }

  /**
   * Out-of-range indexes read as 0, which is what lets orLists pad the shorter list.
   */
  public final int getIntAt(List<Integer> a, Integer index) {
    if (index < a.size() && index >= 0) {
      return a.get(index);
    }
    return 0;
  }

  /**
   * Only the value 1 counts as set; any other digit gives 0.
   */
  public final int orBits(Integer a, Integer b) {
    if (a == 1 || b == 1) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Sums 2^(startdigit + i) for each element equal to 1, keeping the total in an int. Example: [1,
   * 0, 1] from 0 gives 1 + 4 = 5, and [1] from 10 gives 1024.
   */
  public final double bitsToValue(List<Integer> bits, Integer startdigit) {
    int value = 0;
    for (int i = 0; i < bits.size(); i++) {
      if (bits.get(i) == 1) {
        value += Math.pow(2, startdigit + i);
      }
    }
    return value;
  }

  /**
   * Purposes occupy the bits from 0 upward and special features the bits from 10 upward. The sum
   * is printed as at least four upper-case hex digits. Example: purposes [1, 1] and features [1]
   * give 3 + 1024 = 1027, printed as "0403".
   */
  public final String formatConsentHex(List<Integer> bits_purpose, List<Integer> bits_sf) {
    double purposes = bitsToValue(bits_purpose, 0);
    double specials = bitsToValue(bits_sf, 10);
    return String.format("%04X", (long) purposes + (long) specials);
  }

  /**
   * Vendor ids are 1-based, so vendor 1 reads character 0. An id below 1 or past the string's end,
   * or a null string, counts as not set, and only the character '1' counts as set.
   */
  public final boolean isConsentBitSet(int bit, String bits) {
    int bitInt = bit - 1;
    if (bitInt < 0 || bits == null || bitInt >= bits.length()) {
      return false;
    }
    String bitString = String.valueOf(bits.charAt(bitInt));

    return bitString.equals("1");
  }

  public final synchronized void applyPrivacySettings(PrivacyLevel privacy) {
    privacySettings = privacy;
  }

  /**
   * Returns "" for a missing key or a non-string value and leaves processingStatus alone.
   * updateTcfConsent uses it for the TC string, so either case stops the update.
   */
  public final String getPreferenceString(android.content.SharedPreferences preferences, String key) {
    try {
      return preferences.getString(key, "");
    } catch (ClassCastException ex) {
      return "";
    }
  }


  /**
   * Same read as getPreferenceString, but a non-string value also marks processingStatus as
   * INVALID_PROCESSING_DATA.
   */
  public final String getPreferenceStringSafe(android.content.SharedPreferences preferences, String key) {
    String value = "";
    try {
      value = preferences.getString(key, "");
    } catch (ClassCastException ex) {
      processingStatus = ProcessingStatus.INVALID_PROCESSING_DATA;
      ConsoleLog.warning("TCF2.0 data found, but not valid or consistent. Please check CMP implementation.");
    }

    return value;
  }

  /**
   * Every task in this class goes through here to the tracking thread; the lock serialises posting
   * from several threads.
   */
  public final synchronized void enqueueTask(SessionTask task) {
    TrackingSession.getTrackingThread().postTask(task);
  }

  /**
   * Turning it on evaluates the current preferences at once and registers the listener. Turning it
   * off clears tcfConsentString and unregisters the listener.
   */
  public final void setTcfAutoProcessing(boolean enabled) {
    tcfAutoProcessing = enabled;

    if (enabled) {
      ConsoleLog.debug("Automatic processing of TCF data has been enabled.");
    }
    applyTcfListener();
  }

  public final void applyTcfListener() {
    if (tcfAutoProcessing) {
      updateTcfConsent(preferences);

      preferences.registerOnSharedPreferenceChangeListener(prefsListener);
    } else {
      tcfConsentString = null;

      preferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }
  }

  public final void scheduleTcfUpdate(android.content.SharedPreferences sharedPreferences) {
    if (pendingCallback != null) {
      handler.removeCallbacks(pendingCallback);
    }

    // This debounces preference writes. Every change within 1000 ms replaces the pending update,
    // so a burst of writes leads to one consent update. The update itself is queued on the
    // tracking thread, which reads the consent fields.
    pendingCallback = () -> applyTcfUpdate(sharedPreferences);

    handler.postDelayed(pendingCallback, 1000);
  }

  /**
   * Runs on the main looper after the delay and only posts the real work to the tracking thread.
   */
  private void applyTcfUpdate(android.content.SharedPreferences sharedPreferences) {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        updateTcfConsent(sharedPreferences);
      }
    });
  }

  /**
   * Only these four keys start a refresh; the other TCF values are read during it. A null key,
   * which newer Android versions pass when the preferences are cleared, is ignored.
   */
  private void onPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
    if (key == null) {
      return;
    }
    if (
            key.equals("IABTCF_TCString")
                    || key.equals("IABTCF_PurposeConsents")
                    || key.equals("IABTCF_VendorConsents")
                    || key.equals("IABTCF_PolicyVersion")
    ) {
      scheduleTcfUpdate(sharedPreferences);
    }
  }

  /**
   * Events still in the in-flight copy belong to a send that never reported back. They are merged
   * into memory and the copy is deleted, so they go out with the next dispatch.
   */
  public final void reenqueueStalledEvents() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        ConsoleLog.verbose("Checking for stalled events.");

        if (getEventStore(SessionManager.this) == null || !getEventStore(SessionManager.this).hasSending()) {
          ConsoleLog.verbose("No stalled events found.");
          return;
        }

        JSONArray events = getEventStore(SessionManager.this).loadSending(getSessionType(SessionManager.this));

        TraceLog.trace("Cached: " + getEvents(SessionManager.this).length() + " events.");

        ConsoleLog.verbose("Reenqueued " + events.length() + " stalled events.");

        setEvents(SessionManager.this, EventMerger.merge(events, getEvents(SessionManager.this)));

        TraceLog.trace("Merged: " + getEvents(SessionManager.this).length() + " events.");

        getEventStore(SessionManager.this).deleteSending();
      }
    });
  }

  /**
   * Checks run in this order: session running, no send in flight, events present, batch size for
   * unforced calls, then augmentation and SZM consent filtering, and last the network. Only after
   * every check passes does it move the array out, save it as the in-flight copy and start a
   * SendTask thread.
   */
  public final void sendEvents(final boolean force, final boolean cleanupKeepAlive) {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (!isSessionStartedFor(SessionManager.this)) {
          ConsoleLog.debug(String.format("<%s> Sending events aborted. Reason: IOLSession has been terminated!", getSessionType(SessionManager.this).value));
          return;
        }

        if (getDispatchThread(SessionManager.this) != null) {
          ConsoleLog.debug(String.format("<%s> Sending events aborted! Reason: still running another dispatch process!", getSessionType(SessionManager.this).value));

          // A forced request that finds a send running is remembered rather than lost, and
          // finishDispatch replays it.
          if (force) {
            setForceDispatchPending(SessionManager.this, true);
            ConsoleLog.debug(String.format("<%s> Force is true. Sending events when the current dispatch is complete.", getSessionType(SessionManager.this).value));
          }

          return;
        }

        // Drop request if there are no events to send.
        if (getEvents(SessionManager.this).length() == 0) {
          setForceDispatchPending(SessionManager.this, false);
          ConsoleLog.info(String.format("<%s> Sending events aborted! Reason: no events to send!", getSessionType(SessionManager.this).value));

          return;
        }

        // Drop request if the force parameter equals false and the number of
        // events collected is less than the maximum number of bulk events.
        if (!force) {
          // Example with maxBulkEvents 10: 7 events wait; 10 go on. 15 while offline stop here,
          // since 15 is not a multiple of 10. 20 while offline pass this check and are stopped by
          // the network check below.
          if (getEvents(SessionManager.this).length() < getConfig(SessionManager.this).getMaxBulkEvents()) {
            ConsoleLog.debug(String.format(Locale.getDefault(), "<%s> Sending events aborted! Reason: number of collected events(%d) is less than maxBulkEvents(%d)", getSessionType(SessionManager.this).value, getEvents(SessionManager.this).length(), getConfig(SessionManager.this).getMaxBulkEvents()));
            return;
          } else if (getEvents(SessionManager.this).length() > getConfig(SessionManager.this).getMaxBulkEvents() && !NetworkUtil.isConnected(getSessionContext(SessionManager.this)) && getEvents(SessionManager.this).length() % getConfig(SessionManager.this).getMaxBulkEvents() != 0) {
            ConsoleLog.debug(String.format("<%s> Sending events aborted. Reason: no internet connection!", getSessionType(SessionManager.this).value));
            return;
          }
        }

        final EventCounter counter = EventCounter.getInstance(getSessionContext(SessionManager.this), getSessionType(SessionManager.this));

        // Add augmentation parameters to events
        long countBefore = getEvents(SessionManager.this).length();

        // Augmentation and, for SZM, the consent filter may remove events, and the event counter
        // receives the difference. Example: 12 before and 9 after adds 3.
        setEvents(SessionManager.this, ArrayAugmenter.augment(getEvents(SessionManager.this), getConfig(SessionManager.this).getAugmentation()));

        if (getSessionType(SessionManager.this) == SessionType.SZM) {
          setEvents(SessionManager.this, ConsentFilter.filter(getEvents(SessionManager.this), getPreferences(SessionManager.this), getConfig(SessionManager.this).getTcfVendors()));
        }

        long countAfter = getEvents(SessionManager.this).length();
        long filteredEventCount = countBefore - countAfter;
        if (filteredEventCount > 0) {
          counter.increment(filteredEventCount);
        }

        if (getEvents(SessionManager.this).length() == 0) {
          setForceDispatchPending(SessionManager.this, false);
          ConsoleLog.info(String.format("<%s> Sending events aborted! Reason: no events to send!", getSessionType(SessionManager.this).value));
          return;
        }

        // Drop request if there is a problem with the internet connection.
        if (!NetworkUtil.isConnected(getSessionContext(SessionManager.this))) {
          setForceDispatchPending(SessionManager.this, false);
          ConsoleLog.debug(String.format("<%s> Sending events aborted. Reason: no internet connection!", getSessionType(SessionManager.this).value));
          return;
        }

        JSONArray events = getEvents(SessionManager.this);

        // The array is emptied before the thread starts, so events logged during the send collect
        // separately. finishDispatch or reenqueueEventsThenDispatch later saves or merges them.
        setEvents(SessionManager.this, new JSONArray());

        if (getEventStore(SessionManager.this) != null) {
          // Saved so that reenqueueStalledEvents can restore this batch on the next start if the
          // send never reports back.
          getEventStore(SessionManager.this).saveSending(events, getConfig(SessionManager.this));
        }
        setDispatchThread(SessionManager.this, new Thread(new SendTask(getSessionContext(SessionManager.this), events, getSessionType(SessionManager.this), cleanupKeepAlive)));
        getDispatchThread(SessionManager.this).start();
      }
    });
  }

  /**
   * Called after a successful send. It must clear dispatchThread, or no later send can start.
   */
  public void finishDispatch() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (getEventStore(SessionManager.this) != null) {
          // After a successful send the archive keeps only the events logged during the send,
          // which stay in memory, and the in-flight copy is deleted.
          getEventStore(SessionManager.this).saveEvents(getEvents(SessionManager.this), getConfig(SessionManager.this));
          getEventStore(SessionManager.this).deleteSending();
        }

        // The replay is posted as a new task, so it runs after dispatchThread has been cleared
        // below.
        if (isForceDispatchPending(SessionManager.this)) {
          setForceDispatchPending(SessionManager.this, false);
          ConsoleLog.debug("Sending events again, because there was a force dispatch during the last dispatch.");
          forwardDispatch(SessionManager.this, true);
        }

        setDispatchThread(SessionManager.this, null);
      }
    });
  }

  /**
   * Writes the whole in-memory array to the store. It is skipped when event storage is disabled
   * and the store is null.
   */
  public final void archiveEvents() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        if (getEventStore(SessionManager.this) == null) {
          return;
        }

        TraceLog.debug("Archiving events: " + getEvents(SessionManager.this).length() + "\n" + getEvents(SessionManager.this).toString());

        getEventStore(SessionManager.this).saveEvents(getEvents(SessionManager.this), getConfig(SessionManager.this));
      }
    });
  }

  public final void clearArchive() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        getArchive(SessionManager.this).clear(getSessionContext(SessionManager.this));
      }
    });
  }

  public final void restoreArchive() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        getArchive(SessionManager.this).restore(getSessionContext(SessionManager.this));
      }
    });
  }

  /**
   * Runs at start, on later foreground entries and through updateConfig. Each load may also switch
   * TCF handling for SZM and drop the event store.
   */
  public final void loadConfig() {
    enqueueTask(new SessionTask() {
      @Override
      public void execute() {
        setConfig(SessionManager.this, ConfigLoader.load(getSessionContext(SessionManager.this), getSessionType(SessionManager.this)));
        if (getConfigListener(SessionManager.this) != null) {
          getConfigListener(SessionManager.this).onLog(getConfig(SessionManager.this).getIdentifier());
        }

        if (getSessionType(SessionManager.this) == SessionType.SZM) {
          setTcfAutoProcessingFor(SessionManager.this, getConfig(SessionManager.this).isTcfAutoProcessingEnabled());
        }

        // With storage disabled, the store is set to null, and every method here that saves or
        // loads events then skips that step.
        if (!getConfig(SessionManager.this).isEventStorageEnabled()) {
          // Do not store any events.
          setEventStore(SessionManager.this, null);
        }

        ConsoleLog.info("Using config: " + getConfig(SessionManager.this));
      }
    });
  }

  /**
   * Posts only in debug builds; enqueueEvent checks the same flag before calling it.
   */
  public final void logCachedEventCount() {
    if (BuildConfig.DEBUG) {
      enqueueTask(new SessionTask() {
        @Override
        public void execute() {
          if (getEvents(SessionManager.this) != null) {
            TraceLog.debug("Cached events: " + getEvents(SessionManager.this).length());
          }
        }
      });
    }
  }

}
