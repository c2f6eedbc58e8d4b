// Stand-in for the Flutter engine's method channel, under the shortened name AgofPlugin uses: a
// named channel on the engine's messenger; e(handler) makes the handler receive its calls.
package od;

public class j_2 {

  /** Receives the calls sent on a channel. */
  public interface c_2 {
    void F(i_2 call, d_2 result);
  }

  /** The answer to one call: a(value) on success, c() when the method is not implemented. */
  public interface d_2 {
    void a(Object result);

    void c();
  }

  private final Messenger messenger;
  private final String name;

  public j_2(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void e(c_2 handler) {
    messenger.setHandler(name, handler);
  }
}
