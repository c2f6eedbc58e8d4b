// Stand-in for the Flutter engine's log, under the shortened name AgofPlugin uses: a(tag, message)
// writes a debug line.
package zc;

import android.util.Log;

public class b_2 {
  public static void a(String tag, String message) {
    Log.d(tag, message);
  }
}
