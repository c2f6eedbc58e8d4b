// Stand-in for the Flutter engine's method call, under the shortened name AgofPlugin uses: the
// field a is the method's name, a(key) reads one of its named arguments.
package od;

import java.util.Map;

public class i_2 {
  public final String a;
  private final Map<String, ?> arguments;

  public i_2(String method, Map<String, ?> arguments) {
    this.a = method;
    this.arguments = arguments;
  }

  public Object a(String key) {
    return arguments == null ? null : arguments.get(key);
  }
}
