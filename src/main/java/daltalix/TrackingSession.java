/*
 * Holds the process-wide tracking state shared by the instances from SZM.getInstance and
 * OEWA.getInstance, and drives them from activity lifecycle events. The static lifecycle callbacks
 * count started activities, skipping restarts caused by the changes in configurationChanges. The
 * first counted start sends each existing session's start event once. A count rising from 0 enters
 * the foreground and posts a resume, and a count falling to 0 enters the background and posts a
 * stop. Dispatcher work runs as SessionTask objects posted to one lazily created TrackingThread,
 * and each instance owns a SessionManager made by initialize, which needs an application context
 * from init or from its own argument.
 */
package daltalix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TrackingSession
{
    private static final String INTERNAL_LIB_VERSION = "2.3.2";
    private static final int INTERNAL_LIB_BUILD = 674;
    /**
     * Set by init or by the first initialize; registerLifecycleCallbacks and the dispatched tasks
     * use it without a null check, so one of those must run first.
     */
    public static Application application;
    public static boolean debug = BuildConfig.DEBUG;
    /**
     * True until the first counted activity start, which clears it even when no session exists
     * yet, so that path sends start events at most once per process.
     */
    public static boolean pendingStart = true;
    /**
     * Number of started activities not counted as configuration-change restarts, changed through
     * the increment and decrement helpers by the lifecycle callbacks.
     */
    public static int activityCount = 0;
    // configuration change flags (navigation, orientation)
    public static final int[] configurationChanges = {ActivityInfo.CONFIG_NAVIGATION, ActivityInfo.CONFIG_ORIENTATION};
    /**
     * Activities being recreated after a configuration change; holding one here makes its next
     * onActivityStarted remove it instead of counting it.
     */
    public static List<Activity> startedActivities = Collections.synchronizedList(new ArrayList<Activity>());
    public static final Dispatcher dispatcher = new Dispatcher();
    public SessionManager session;
    public static TrackingThread trackingThread;
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            if (savedInstanceState != null)
            {
                // Written by onActivitySaveInstanceState below; 0 when the previous instance saved
                // no flag.
                int flag = savedInstanceState.getInt("flag_configuration_changes", 0);
                if (ConfigChanges.matches(getConfigurationChanges(), flag))
                {
                    // the activity is recreated after a configuration change; remember it,
                    // so that its next start is not counted again.
                    getStartedActivities().add(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity currentActivity)
        {
            // A recreated activity is in the list: its old instance skipped the decrement in
            // onActivityStopped, so this start only removes it and the count stays balanced.
            if (!getStartedActivities().contains(currentActivity))
            {
                if (isPendingStart())
                {
                    setPendingStart(false);
                    // check proper session type & activate session
                    List<SessionType> sessionTypes = getSessionTypes();
                    for(SessionType sessionType : sessionTypes){
                        TrackingSession trackingSession = sessionFor(sessionType);
                        trackingSession.session.sendStartEvent();
                    }

                }

                // Checked before the increment, so only the step from 0 to 1 triggers foreground
                // handling and the resume dispatch.
                if (getActivityCount() == 0)
                {
                    // check proper session type & perform foreground actions
                    List<SessionType> sessionTypes = getSessionTypes();
                    for(SessionType sessionType : sessionTypes){
                        TrackingSession trackingSession = sessionFor(sessionType);
                        trackingSession.session.onEnterForeground();
                    }

                    resume();
                }
                incrementActivityCount();

            } else {
                getStartedActivities().remove(currentActivity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            // Stops during a matching configuration change are ignored, pairing with the skipped
            // start of the recreated activity.
            if (!ConfigChanges.matches(getConfigurationChanges(), activity.getChangingConfigurations()))
            {
                decrementActivityCount();

                // Example: with two activities started the count is 2; the first stop leaves 1,
                // and the second leaves 0 and triggers background handling and the stop dispatch.
                if (getActivityCount() == 0)
                {
                    // check proper session type & perform background actions
                    List<SessionType> sessionTypes = getSessionTypes();
                    for(SessionType sessionType : sessionTypes){
                        TrackingSession trackingSession = sessionFor(sessionType);
                        trackingSession.session.onEnterBackground();
                    }

                    stop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            if (ConfigChanges.matches(getConfigurationChanges(), activity.getChangingConfigurations()))
            {
                // Saved only for matching changes, so onActivityCreated can tell a configuration
                // recreation from other restores.
                outState.putInt("flag_configuration_changes", activity.getChangingConfigurations());
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
        }
    };

    /**
     * Types whose instance has a SessionManager, in fixed order SZM then OEWA, whether or not the
     * session is running.
     */
    public static List<SessionType> getActiveSessionTypes(){
        List<SessionType> sessionTypes = new ArrayList<SessionType>();
        if(SZM.getInstance().session != null){
            sessionTypes.add(SessionType.SZM);
        }
        if(OEWA.getInstance().session != null){
            sessionTypes.add(SessionType.OEWA);
        }
        return sessionTypes;
    }

    public static void dispatchStart()
    {

        // The dispatcher call runs later on the tracking thread, not on the caller's thread.
        dispatch(new SessionTask()
        {
            @Override
            public void execute()
            {
                dispatcher().start(application());
            }
        });
    }

    /**
     * Synchronized on the class so concurrent callers share one lazily created TrackingThread.
     */
    public static synchronized void dispatch(SessionTask task)
    {
        getTrackingThread().postTask(task);
    }

    public static void dispatchStop()
    {
        dispatch(new SessionTask()
        {
            @Override
            public void execute()
            {
                dispatcher().stop(application());
            }
        });
    }

    public static void dispatchResume()
    {
        dispatch(new SessionTask()
        {
            @Override
            public void execute()
            {
                dispatcher().resume(application());
            }
        });
    }

    /**
     * The static start, for the app to call before any session is created: it keeps the
     * application and registers the lifecycle callbacks, so that the first activity start is seen.
     */
    public static void init(Context context)
    {
        // The application context is stored, not the passed context itself.
        application = (Application) context.getApplicationContext();
        registerLifecycleCallbacks();
    }

    public static void setDebug(boolean debugState)
    {
        debug = debugState;
    }

    public static void applyDebugSettings(boolean active){
        DebugSettings.set(active);
    }

    public static List getStartedActivities()
    {
        return startedActivities;
    }

    public abstract void createSession(final Context context, final String offerIdentifier, boolean debug, PrivacyLevel privacySettings);

    public static void broadcastEvent(Event event){
        // Only sessions that exist and are running receive the event; others are skipped without a
        // log.
        List<SessionType> sessionTypes = getRunningSessionTypes();
        for(SessionType type : sessionTypes){
            TrackingSession session = sessionFor(type);
            session.logEvent(event);
        }
    }

    public static boolean setPendingStart(boolean pending)
    {
        return pendingStart = pending;
    }

    public static boolean isPendingStart()
    {
        return pendingStart;
    }

    public synchronized void initialize(Context context, SessionType sessionType, String offerIdentifier, String hybridIdentifier, String customerData, boolean debug, boolean debugSettings, PrivacyLevel privacyLevel)
    {
        // Without a prior init, the given context itself is cast to Application, so it must be the
        // application object; an activity context would throw ClassCastException.
        if (application == null) {
            if (context == null) {
                throw new IllegalArgumentException("The context must not be null when initializing IOLSession. Either Provide the ApplicationContext or call IOLSession.init(Context) first.");
            } else {
                application = (Application) context;
            }
        }

        // Registered here too, so a session created without init still receives lifecycle events.
        registerLifecycleCallbacks();
        ConsoleLog.init(application);
        // Values longer than 255 characters are truncated and a warning is logged; null passes
        // unchanged.
        offerIdentifier = Validator.validateWithLog(offerIdentifier, "offerIdentifier", Validator.ValidationMode.LENGTH);
        hybridIdentifier = Validator.validateWithLog(hybridIdentifier, "hybridIdentifier", Validator.ValidationMode.LENGTH);
        customerData = Validator.validateWithLog(customerData, "customerData", Validator.ValidationMode.LENGTH);

        // The first call creates the SessionManager; later calls reuse it and only update customer
        // data and privacy level.
        if (session == null)
        {
            session = new SessionManager(application, sessionType, offerIdentifier, hybridIdentifier, customerData, privacyLevel);
            ConsoleLog.debug(String.format("IOLSession with IOLSessionType %s initialized", sessionType));

            ConsoleLog.info("ExampleMetrics library version: " + getVersion() + "(" + INTERNAL_LIB_BUILD + ")");
            ConsoleLog.info("ExampleMetrics build type: release");

        }
        else
        {
            // These updates happen before the identifier check, so a call that then throws has
            // still changed the user id and privacy settings.
            session.setUserId(customerData);
            session.setPrivacySettings(privacyLevel);

            if (!TextUtils.equals(offerIdentifier, session.getClientId()) || !TextUtils.equals(hybridIdentifier, session.getHybridIdentifier()))
            {
                throw new IllegalArgumentException("offerIdentifier or hybridIdentifier must not change");
            }
        }
        // Debug settings and the debug flag are applied on every call, for a new or a reused
        // session.
        applyDebugSettings(debugSettings);
        setDebug(debug);

        // session.start runs on the calling thread; the dispatcher start follows on the tracking
        // thread.
        session.start();
        dispatchStart();
    }

    /**
     * Indicates, if the underlying logging tracker is active
     *
     * @return true, if a session exists and is running, false otherwise
     */
    public boolean isSessionActive() {
        return session != null && session.isSessionRunning();
    }

    public static String getVersion()
    {
        return INTERNAL_LIB_VERSION;
    }

    public abstract SessionType getSessionType();

    /**
     * The getters below return an empty string, or null for the privacy level, and log a warning
     * when no running session exists.
     */
    public String getHybridIdentifier(){
        if(isSessionActive()){
            return session.getHybridIdentifier();
        } else {
            ConsoleLog.warning(String.format("<%s> Can't get hybridIdentifier because IOLSession has not been initialised or has been terminated.", getSessionType().value));
            return "";
        }
    }

    public String getOfferIdentifier(){
        if(isSessionActive()){
            return session.getClientId();
        } else {
            ConsoleLog.warning(String.format("<%s> Can't get offerIdentifier because IOLSession has not been initialised or has been terminated.", getSessionType().value));
            return "";
        }
    }

    public String getCustomerData(){
        if(isSessionActive()){
            return readCustomerData();
        } else {
            ConsoleLog.warning(String.format("<%s> Can't get customer data because IOLSession has not been initialised or has been terminated.", getSessionType().value));
            return "";
        }
    }

    public PrivacyLevel getPrivacySetting(){
        if(isSessionActive()){
            return session.getPrivacySettings();
        } else {
            ConsoleLog.warning(String.format("<%s> Can't get privacySetting because IOLSession has not been initialised or has been terminated", getSessionType().value));
            return null;
        }
    }

    public static void stop()
    {
        dispatchStop();
    }

    public static Application application()
    {
        return application;
    }

    public static int[] getConfigurationChanges()
    {
        return configurationChanges;
    }

    public static List<SessionType> getSessionTypes()
    {
        return getActiveSessionTypes();
    }

    public static int getActivityCount()
    {
        return activityCount;
    }

    /**
     * Post-increment: returns the count before the change, e.g. 0 when the first activity starts;
     * the callbacks above ignore the result.
     */
    public static int incrementActivityCount()
    {
        return activityCount++;
    }

    /**
     * Also returns the previous value, e.g. 1 when the last activity stops.
     */
    public static int decrementActivityCount()
    {
        return activityCount--;
    }

    public static void resume()
    {
        dispatchResume();
    }

    public static boolean isDebug()
    {
        return debug;
    }

    public static List<SessionType> getRunningSessionTypes(){
        List<SessionType> sessionTypes = new ArrayList<SessionType>();
        if(SZM.getInstance().session != null && SZM.getInstance().session.isSessionRunning()){
            sessionTypes.add(SessionType.SZM);
        }
        if(OEWA.getInstance().session != null && OEWA.getInstance().session.isSessionRunning()){
            sessionTypes.add(SessionType.OEWA);
        }
        return sessionTypes;
    }

    /**
     * Any type other than OEWA, including null, maps to the SZM instance.
     */
    public static TrackingSession sessionFor(SessionType sessionType) {
        if(sessionType == SessionType.OEWA){
            return OEWA.getInstance();
        } else {
            return SZM.getInstance();
        }
    }

    public static Dispatcher dispatcher()
    {
        return dispatcher;
    }

    public static TrackingThread getTrackingThread()
    {
        // Created here but not started.
        if (trackingThread == null)
        {
            trackingThread = new TrackingThread();
        }
        return trackingThread;
    }

    public static void registerLifecycleCallbacks()
    {
        // init and each session's initialize register them; once is enough to count activities.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Events for an inactive session are dropped with an info log, not queued.
     */
    public void logEvent(Event event){
        if(isSessionActive()){
            session.sendEvent(event);
        } else
        {
            ConsoleLog.info(String.format("<%s> Can't log event \"%s.%s\" because IOLSession has not been initialised or has been terminated.", getSessionType().value, event.category, event.name));
        }
    }

    public void sendLoggedEvents(){
        if(isSessionActive()){
            session.dispatchEventsForced();
        } else
        {
            ConsoleLog.warning(String.format("<%s> Can't sendLoggedEvents because IOLSession has not been initialised or has been terminated.", getSessionType().value));
        }
    }

    public void terminate(){
        if(isSessionActive()){
            session.onTerminateSession();
        } else {
            ConsoleLog.warning(String.format("<%s> Can't terminate because IOLSession has not been initialised or has already been terminated.", getSessionType().value));
        }
    }

    /**
     * No null check on session; getCustomerData calls it only after isSessionActive confirms one
     * exists.
     */
    public final synchronized String readCustomerData()
    {
        return session.currentUserId();
    }

    /**
     * HandlerThread that runs posted SessionTask objects in posting order on its own looper once
     * started.
     */
    public static final class TrackingThread extends HandlerThread
    {
        public Handler handler;

        public TrackingThread()
        {
            super("TrackingThread");
        }

        public final Handler getHandler()
        {
            // Before start sets the handler, this binds it to the looper of the calling thread, so
            // tasks posted then run there.
            if (handler == null)
            {
                handler = new Handler(Looper.myLooper());
            }
            return handler;
        }

        public synchronized void postTask(SessionTask task)
        {
            getHandler().post(task);
        }

        public boolean isRunning()
        {
            // True once start has been called at any time, including after the thread has ended,
            // since only NEW counts as not running.
            return isAlive() || getState() != Thread.State.NEW;
        }

        @Override
        public void start()
        {
            try
            {
                // super.start must come first; getLooper waits until the new thread has prepared
                // its looper.
                super.start();
                handler = new Handler(getLooper());
            }
            catch (IllegalThreadStateException e)
            {
                // A second start throws IllegalThreadStateException; the existing handler is kept
                // and the error is logged.
                ConsoleLog.error("Please report the following stacktrace to ExampleMetrics.\n");
                ConsoleLog.error(toString() + " TrackingThread has already been started. This is not intended use and should not happen.\n");
                ConsoleLog.error("ExampleMetrics library version " + INTERNAL_LIB_VERSION + "(" + INTERNAL_LIB_BUILD + ")" + "\n");
            }
            catch (Exception ex)
            {
                if (isDebug())
                {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public String toString()
        {
            return super.toString() + "_STATE[" + getState() + "]";
        }
    }

    public interface LogListener
    {
        void onLog(String tag);
    }
}
