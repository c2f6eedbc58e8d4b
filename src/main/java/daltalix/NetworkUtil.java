/*
 * Holds one shared HTTP client and reports whether the device has an active, connected network.
 */
package daltalix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;

public final class NetworkUtil {
    /**
     * The one client that fetches configs and sends batches.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline rather than
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
