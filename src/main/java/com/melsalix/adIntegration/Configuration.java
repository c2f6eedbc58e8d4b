package com.melsalix.adIntegration;

/**
 * The library's settings. The app's remote configuration lies at the address that the system
 * property "melsalix.config.url" gives, followed by the application name; there is no built-in
 * address, so without the property no configuration is fetched.
 */
public class Configuration {

    public static final String CONFIG_URL_PROPERTY = "melsalix.config.url";

    /** Used until a fetched configuration gives the account's own id. */
    private static final Integer SOURCEPOINT_CONSENT_ACCOUNT_ID = 0;
    private static final boolean SOURCEPOINT_IS_STAGING_CAMPAIGN = false;

    private static String applicationName;

    public static void setApplicationName(final String name) {
        applicationName = name;
    }

    public static Integer getSourcepointConsentAccountId() {
        return SOURCEPOINT_CONSENT_ACCOUNT_ID;
    }

    public static boolean getSourcepointIsStagingCampaign() {
        return SOURCEPOINT_IS_STAGING_CAMPAIGN;
    }

    /**
     * Null while the address or the application name is not set.
     */
    public static String getConfigUrl() {
        final String address = System.getProperty(CONFIG_URL_PROPERTY);
        if (address == null || applicationName == null) {
            return null;
        }
        return address + applicationName;
    }
}
