// Stand-in for the promise type that the ad library was built against (a shrunk name). A small
// working replacement: the executor runs at once and is handed the promise; t(value) settles it
// with a value, reject(e) with an error (as does an executor that throws). Then-callbacks (d) and
// catch-callbacks (e) run when it settles, or at once if it already has. A promise settles once.
package b;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class m<T> {

  public interface Executor<T> {
    void run(m<T> promise) throws Exception;
  }

  private boolean settled;
  private T value;
  private Exception error;
  private final List<Consumer<T>> thens = new ArrayList<>();
  private final List<Consumer<Exception>> catches = new ArrayList<>();

  public m(Executor<T> executor) {
    try {
      executor.run(this);
    } catch (Exception e) {
      reject(e);
    }
  }

  public void t(T value) {
    if (settled) {
      return;
    }
    settled = true;
    this.value = value;
    for (Consumer<T> then : thens) {
      then.accept(value);
    }
  }

  public void reject(Exception error) {
    if (settled) {
      return;
    }
    settled = true;
    this.error = error;
    for (Consumer<Exception> c : catches) {
      c.accept(error);
    }
  }

  public m<T> d(Consumer<T> then) {
    if (!settled) {
      thens.add(then);
    } else if (error == null) {
      then.accept(value);
    }
    return this;
  }

  public m<T> e(Consumer<Exception> c) {
    if (!settled) {
      catches.add(c);
    } else if (error != null) {
      c.accept(error);
    }
    return this;
  }
}
