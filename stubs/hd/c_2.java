// Stand-in for the Flutter engine's activity binding, under the shortened name AgofPlugin uses:
// j() is the host activity.
package hd;

import android.app.Activity;

public class c_2 {
  private final Activity activity;

  public c_2(Activity activity) {
    this.activity = activity;
  }

  public Activity j() {
    return activity;
  }
}
