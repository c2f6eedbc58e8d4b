/*
 * Tests AgofPlugin in the way the Flutter engine drives it: method calls are sent on the
 * de.cyrobex.flutter_agof channel and their replies are compared. Before each test the messenger
 * and a freshly built ApeActivity are wrapped and passed to the plugin. The call helper turns key,
 * value pairs into an argument map, sends it and returns the value passed to a, or NOT_IMPLEMENTED
 * when c runs. The Collector rule supplies settle, batches and events, which the tests use to
 * check what the IVW tracker sends.
 */
package flutter.agof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import daltalix.Collector;
import daltalix.SZM;
import daltalix.TrackingSession;
import de.cyrobex.Mobile.ApeActivity;
import de.daltalix.lib.iomb.measurements.Measurement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import od.Messenger;
import od.i_2;
import od.j_2;

/** Drives the plugin as the Flutter engine does: attach it, then send calls on its channel. */
@RunWith(RobolectricTestRunner.class)
public class AgofPluginTest {

  @Rule
  public Collector collector = new Collector();

  /**
   * Stored by the c callback, so an unanswered method can be compared with assertEquals like any
   * other reply.
   */
  static final String NOT_IMPLEMENTED = "not implemented";

  final Messenger messenger = new Messenger();
  final AgofPlugin plugin = new AgofPlugin();
  Activity activity;

  @Before
  public void attach() {
    plugin.f(new gd.a_2.b_2(messenger));
    activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
    plugin.m(new hd.c_2(activity));
  }

  /** Sends a call with its arguments given as key, value pairs; returns the answer. */
  Object call(String method, Object... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    // Keys sit at even indexes and their values at the next odd one. An odd count of arguments
    // throws ArrayIndexOutOfBoundsException at the last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    // A one-element array lets the anonymous callback store the reply. The tests read it right
    // after send, so they rely on the reply arriving before send returns.
    Object[] answer = {null};
    messenger.send("de.cyrobex.flutter_agof", new i_2(method, arguments), new j_2.d_2() {
      @Override
      public void a(Object result) {
        answer[0] = result;
      }

      @Override
      public void c() {
        answer[0] = NOT_IMPLEMENTED;
      }
    });
    return answer[0];
  }

  @Test
  public void attachingOpensTheChannelAndHandsTheActivityOnDetachingReleasesIvw() throws Exception {
    // After setup, each of the three trackers holds the built activity.
    assertSame(activity, plugin.ivwTracker.activity);
    assertSame(activity, plugin.iombTracker.activity);
    assertSame(activity, plugin.qdsTracker.activity);

    // initIvw answers true even with an empty baseUrl.
    assertEquals(true, call("initIvw", "id", "client1", "baseUrl", "", "debugEnabled", false));
    collector.settle();
    assertTrue(SZM.getInstance().isSessionActive());
    // The checks that follow this call expect the IVW session to be inactive and ivwTracker to be
    // null.
    plugin.p();
    collector.settle();
    assertFalse(SZM.getInstance().isSessionActive());
    assertNull(plugin.ivwTracker);

    // a later activity on the same engine gets new trackers, and may detach before initIvw
    plugin.m(new hd.c_2(activity));
    assertSame(activity, plugin.ivwTracker.activity);
    // Runs right after the activity is given again and before any initIvw, and it must not throw.
    plugin.p();
  }

  @Test
  public void ivwCallsStartTheSessionLogTheMappedEventAndSendIt() throws Exception {
    assertEquals(true, call("initIvw", "id", "client2", "baseUrl", "", "debugEnabled", true));
    collector.settle();
    assertTrue(SZM.getInstance().isSessionActive());
    assertEquals(true, call("trackIvw", "event", "VideoPause", "category", "clip", "comment", "page 1"));
    collector.settle();
    // trackIvw alone sends nothing; the batch list stays empty until forceSend.
    assertTrue(collector.batches.isEmpty());

    assertEquals(true, call("forceSend"));
    // events(1) reads the one sent event. VideoPause is expected as the kind video.pause, with the
    // category stored as parameter and the comment kept.
    JSONArray events = collector.events(1);
    assertEquals("video.pause", Collector.kind(events, 0));
    JSONObject event = events.getJSONObject(0);
    assertEquals("clip", event.getString("parameter"));
    assertEquals("page 1", event.getString("comment"));
    collector.settle();
    // ivwVersion answers with the same value that TrackingSession.getVersion returns.
    assertEquals(TrackingSession.getVersion(), call("ivwVersion"));
  }

  @Test
  public void iombCallsCreateTheMeasurementAndHandItTheMappedEvents() {
    assertEquals(true, call("initIomb", "id", "client7", "baseUrl", "http://localhost/iomb", "debugEnabled", true));
    // The measurement's setup keeps the baseUrl and id given to initIomb.
    Measurement measurement = plugin.iombTracker.measurement;
    assertEquals("http://localhost/iomb", measurement.setup.baseUrl);
    assertEquals("client7", measurement.setup.clientId);

    call("trackIomb", "event", "select_content", "category", "news", "comment", "c1");
    call("trackIomb", "event", "login", "category", "user", "comment", null);
    call("trackIomb", "event", "AudioSeekBack", "category", "a", "comment", "b");
    // The expected list below shows each name mapped to an event type and state, with category and
    // comment kept and a null comment passed through. A name outside the mapping, such as
    // unlisted, still produces an event.
    call("trackIomb", "event", "unlisted", "category", "x", "comment", "y");
    assertEquals("[h_2 Shake (news, c1), k_2 Succeeded (user, null), b_2 SeekBack (a, b), o_2 Appeared (x, y)]",
        measurement.events.toString());
    assertEquals("1.0.3", call("iombVersion"));
  }

  @Test
  public void qdsKeepsTheClientIdAndTheOtherCallsAreAnswered() {
    assertEquals(true, call("initQds", "id", "client9", "baseUrl", "", "debugEnabled", false));
    // qdsTracker keeps the id passed to initQds.
    assertEquals("client9", plugin.qdsTracker.clientId);
    assertEquals("3.0.2", call("qdsVersion"));
    assertEquals(true, call("setDebugEnabled", "enabled", true));
    // A method name the plugin does not handle makes call return NOT_IMPLEMENTED.
    assertEquals(NOT_IMPLEMENTED, call("unknownMethod"));
  }
}
