// Stand-in for the Prebid SDK's logger (a shrunk name), as AdCacheIdFinder calls it: n(message)
// logs a warning.
package l.c.a;

import android.util.Log;

public class m {

  public static void n(String message) {
    Log.w("Prebid", message);
  }
}
