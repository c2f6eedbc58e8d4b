// Stand-in for the Flutter engine's messenger that channels register on (AgofPlugin only passes
// it on, so it has no shortened name there): the engine's side of the method channels. It keeps
// each channel's handler and delivers the engine's calls to it.
package od;

import java.util.HashMap;
import java.util.Map;

public class Messenger {
  private final Map<String, j_2.c_2> handlers = new HashMap<>();

  void setHandler(String channel, j_2.c_2 handler) {
    handlers.put(channel, handler);
  }

  /** Sends a method call on a channel; a channel with no handler answers not implemented. */
  public void send(String channel, i_2 call, j_2.d_2 result) {
    j_2.c_2 handler = handlers.get(channel);
    if (handler == null) {
      result.c();
    } else {
      handler.F(call, result);
    }
  }
}
