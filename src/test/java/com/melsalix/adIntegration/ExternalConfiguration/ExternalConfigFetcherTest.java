/*
 * Tests ExternalConfigFetcher against a local mock server. The fetch helper queues one response,
 * requests /app and runs the main looper until settled holds a value. The tests check the body on
 * success, null on an HTTP error or dropped connection, and that idling main never waits on a slow
 * body.
 */
package com.melsalix.adIntegration.ExternalConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ExternalConfigFetcherTest {

  @Rule public final MockWebServer server = new MockWebServer();
  /**
   * Longest single idle of the main looper across fetches, in milliseconds; reading a slow body on
   * main would push it toward the body delay.
   */
  private long longestIdleMs;

  /** Fetches once and returns what the promise settled with, checking it settled once, on main. */
  private String fetch(MockResponse response) throws InterruptedException {
    server.enqueue(response);
    List<String> settled = new ArrayList<>();
    new ExternalConfigFetcher().getConfiguration(server.url("/app").toString()).d(body -> {
      assertEquals(Looper.getMainLooper(), Looper.myLooper());
      settled.add(body);
    });
    // Up to 500 rounds of 10 ms sleeps, about five seconds, give the network thread time before
    // main is idled again.
    for (int i = 0; i < 500 && settled.isEmpty(); i++) {
      Thread.sleep(10);
      long start = System.nanoTime();
      shadowOf(Looper.getMainLooper()).idle();
      longestIdleMs = Math.max(longestIdleMs, (System.nanoTime() - start) / 1_000_000);
    }
    assertEquals(1, settled.size());
    return settled.get(0);
  }

  @Test
  public void settlesWithTheBodyOnSuccess() throws Exception {
    assertEquals("{\"a\":1}", fetch(new MockResponse().setBody("{\"a\":1}")));
    assertEquals("/app", server.takeRequest().getPath());
  }

  @Test
  public void readsASlowBodyWithoutBlockingTheMainThread() throws Exception {
    assertEquals("{}", fetch(new MockResponse().setBody("{}").setBodyDelay(1, TimeUnit.SECONDS)));
    // With a one-second body delay, every idle under 500 ms shows the body was not read on the
    // main thread.
    assertTrue(longestIdleMs < 500);
  }

  @Test
  public void settlesWithNullOnHttpErrorAndOnFailedConnection() throws Exception {
    assertNull(fetch(new MockResponse().setResponseCode(500).setBody("{\"a\":1}")));
    // DISCONNECT_AT_START drops the connection before any response, covering a network failure as
    // well as an error status.
    assertNull(fetch(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)));
  }
}
