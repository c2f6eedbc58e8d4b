/*
 * Plays the Flutter engine's part against AgofPlugin. The plugin is first handed a wrapper around
 * the Messenger and then an ApeActivity built through its lifecycle. Calls then travel to it over
 * the channel "de.cyrobex.flutter_agof". The collector rule is settled between calls, and after
 * forceSend its received batch is printed.
 */
package flutter.agof;

import daltalix.Collector;
import de.cyrobex.Mobile.ApeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import od.Messenger;
import od.i_2;
import od.j_2;

/**
 * Does the Flutter engine's part: attaches the plugin to an activity, sends it IVW calls and
 * prints the answers and the batch that the collector (a MockWebServer on loopback) received.
 */
@RunWith(RobolectricTestRunner.class)
public class AgofPluginExample {

  @Rule
  public Collector collector = new Collector();

  /**
   * The messenger is shared by the plugin's setup and by every send, so calls and answers pass
   * through one object.
   */
  final Messenger messenger = new Messenger();

  /**
   * keysAndValues must alternate String keys and values. For example, ("id", "example",
   * "debugEnabled", true) gives {id=example, debugEnabled=true}. An odd count fails at i + 1, and
   * a non-String key fails the cast.
   */
  void send(String method, Object... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    // The callback prints the method and its arguments next to each answer, or a note when the
    // method is not implemented.
    messenger.send("de.cyrobex.flutter_agof", new i_2(method, arguments), new j_2.d_2() {
      @Override
      public void a(Object result) {
        System.out.println(method + " " + arguments + " -> " + result);
      }

      @Override
      public void c() {
        System.out.println(method + " -> not implemented");
      }
    });
  }

  @Test
  public void run() throws Exception {
    AgofPlugin plugin = new AgofPlugin();
    plugin.f(new gd.a_2.b_2(messenger));
    plugin.m(new hd.c_2(Robolectric.buildActivity(ApeActivity.class).setup().get()));

    send("initIvw", "id", "example", "baseUrl", "", "debugEnabled", true);
    collector.settle();
    send("trackIvw", "event", "artikel_aufrufen", "category", "news", "comment", "example page");
    collector.settle();
    send("forceSend");
    // Waits up to ten seconds for a batch from the collector and prints it.
    System.out.println("collector received: " + collector.batches.poll(10, TimeUnit.SECONDS));
    collector.settle();
    send("ivwVersion");
  }
}
