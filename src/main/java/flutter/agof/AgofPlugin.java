/*
 * Routes incoming calls by the name in call.a to three tracker objects, and answers each one
 * through result. f builds the j_2 with a fixed name and hands this object to its e. m passes the
 * object from binding.j() to every tracker, and p releases the Ivw tracker and clears all three
 * fields. trackIvw and forceSend need initIvw to have run first, because the Ivw session is
 * created there. Unknown names reach result.c.
 */
package flutter.agof;

import od.i_2;
import od.j_2;

/** AgofPlugin */
public class AgofPlugin implements gd.a_2, j_2.c_2, hd.a_2 {

  public j_2 channel;
  /**
   * All three start non-null and p sets them to null together, which is why m checks only
   * ivwTracker before rebuilding the set.
   */
  public IvwTracker ivwTracker = new IvwTracker();
  public IombTracker iombTracker = new IombTracker();
  public QdsTracker qdsTracker = new QdsTracker();

  @Override
  public void f(gd.a_2.b_2 flutterPluginBinding) {
    zc.b_2.a("AndroidAgof", "onAttachedToEngine");
    channel = new j_2(flutterPluginBinding.b(), "de.cyrobex.flutter_agof");
    channel.e(this);
  }

  @Override
  public void m(hd.c_2 binding) {
    zc.b_2.a("AndroidAgof", "on attached to activty");
    // onDetachedFromActivity cleared the trackers; an activity attached later gets new ones.
    if (ivwTracker == null) {
      ivwTracker = new IvwTracker();
      iombTracker = new IombTracker();
      qdsTracker = new QdsTracker();
    }
    // Every tracker gets the same object. IvwTracker later calls getApplication on it in
    // startMeasurement, so initIvw must come after this attach.
    ivwTracker.setActivity(binding.j());
    iombTracker.setActivity(binding.j());
    qdsTracker.setActivity(binding.j());

  }

  @Override
  public void l() {
    // Only logs, so the trackers keep their activity and session across a configuration change,
    // unlike in p.
    zc.b_2.a("AndroidAgof", "onDetachedFromActivityForConfigChanges");
  }

  @Override
  public void c(hd.c_2 binding) {
    zc.b_2.a("AndroidAgof", "onReattachedToActivityForConfigChanges");
  }

  @Override
  public void p() {
    zc.b_2.a("AndroidAgof", "onDetachedFromActivity");
    // release runs before the field is cleared because it needs the session this tracker holds.
    ivwTracker.release();
    ivwTracker = null;
    iombTracker = null;
    qdsTracker = null;

  }

  @Override
  public void F(i_2 call, j_2.d_2 result) {
    // a missing method name becomes "null" and falls through to the default branch
    switch ("" + call.a) {
      case "initIvw":
        initIvw(call, result);
        break;
      case "trackIvw":
        trackIvw(call, result);
        break;
      case "forceSend":
          forceSendIvw(call, result);
          break;
      case "initIomb":
        initIomb(call, result);
        break;
      case "trackIomb":
        trackIomb(call, result);
        break;
      case "initQds":
        initQds(call, result);
        break;
      case "ivwVersion":
        getIvwVersion(call, result);
        break;
      case "iombVersion":
        getIombVersion(call, result);
        break;
      case "qdsVersion":
        getQdsVersion(call, result);
        break;
      case "setDebugEnabled":
        setDebugEnabled(call, result);
        break;
      default:
        // Unlisted names end here, for example a call named "trackQds".
        result.c();
    }
  }

  /**
   * Needs a prior initIvw, since send works on the session created there; answers true afterwards.
   */
  public final void forceSendIvw(i_2 call, j_2.d_2 result) {
      this.ivwTracker.send();
      result.a(true);
  }

  public final void setDebugEnabled(i_2 call, j_2.d_2 result) {
    result.a(true);
  }

  /**
   * Works before initIvw, because IvwTracker.getVersion asks the static TrackingSession.getVersion
   * rather than the session.
   */
  public final void getIvwVersion(i_2 call, j_2.d_2 result) {
    result.a(ivwTracker.getVersion());
  }

  public final void getIombVersion(i_2 call, j_2.d_2 result) {
    result.a(iombTracker.getVersion());
  }

  public final void getQdsVersion(i_2 call, j_2.d_2 result) {
    result.a(qdsTracker.getVersion());
  }

  /**
   * debugEnabled must be present: casting and unboxing a null value throws NullPointerException
   * before the tracker is touched.
   */
  public final void initIvw(i_2 call, j_2.d_2 result) {
    String clientId = (String) call.a("id");
    String baseUrl = (String) call.a("baseUrl");
    boolean isDebugEnabled = (Boolean) call.a("debugEnabled");
    this.ivwTracker.startMeasurement(clientId, isDebugEnabled);
    result.a(true);
  }

  public final void initIomb(i_2 call, j_2.d_2 result) {
    String clientId = (String) call.a("id");
    String baseUrl = (String) call.a("baseUrl");
    boolean isDebugEnabled = (Boolean) call.a("debugEnabled");
    // Only this tracker receives baseUrl, which goes into its IOMBSetup.
    this.iombTracker.startMeasurement(clientId, isDebugEnabled, baseUrl);
    // false when the setup or the measurement failed
    result.a(iombTracker.measurement != null);
  }


  public final void initQds(i_2 call, j_2.d_2 result) {
    String clientId = (String) call.a("id");
    String baseUrl = (String) call.a("baseUrl");
    boolean isDebugEnabled = (Boolean) call.a("debugEnabled");
    // Only stores the client id, so the answer is true whatever it holds.
    this.qdsTracker.setClientId(clientId);
    result.a(true);
  }

  public final void trackIvw(i_2 call, j_2.d_2 result) {
    String eventName = (String) call.a("event");
    String category = (String) call.a("category");
    // The argument named comment becomes the label. For event "VideoPlay" the tracker logs a video
    // Play event with this category and label.
    String label = (String) call.a("comment");

    ivwTracker.trackEvent(eventName, category, label);
    result.a(true);
  }

  public final void trackIomb(i_2 call, j_2.d_2 result) {
    String eventName = (String) call.a("event");
    String category = (String) call.a("category");
    String label = (String) call.a("comment");

    // Answers true even when logEvent drops the event because initIomb produced no measurement.
    iombTracker.logEvent(eventName, category, label);
    result.a(true);
  }


  @Override
  public void w(gd.a_2.b_2 binding) {

  }
}
