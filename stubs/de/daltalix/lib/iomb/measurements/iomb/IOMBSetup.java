// Stand-in for the IOMB measurement SDK's setup, as IombTracker builds it: the base URL, the
// client id and two further settings that the plugin leaves null (not kept).
package de.daltalix.lib.iomb.measurements.iomb;

public class IOMBSetup {
    public final String baseUrl;
    public final String clientId;

    public IOMBSetup(String baseUrl, String clientId, Object first, Object second) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }
}
