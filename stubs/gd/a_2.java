// Stand-in for the Flutter engine's plugin interface, under the shortened name AgofPlugin uses:
// the engine calls f when it attaches the plugin and w when it detaches it.
package gd;

import od.Messenger;

public interface a_2 {

  void f(b_2 binding);

  void w(b_2 binding);

  /** What the engine hands a plugin it attaches: b() is the messenger its channels register on. */
  class b_2 {
    private final Messenger messenger;

    public b_2(Messenger messenger) {
      this.messenger = messenger;
    }

    public Messenger b() {
      return messenger;
    }
  }
}
