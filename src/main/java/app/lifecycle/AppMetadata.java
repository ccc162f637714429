package app.lifecycle;

/**
 * What the client tells the service about the app; a minimal one only names it.
 */
public final class AppMetadata {
    /**
     * Fields left unset stay null or false.
     */
    public String appId;
    public String gmpAppId;
    public String versionName;
    public String attributionTag;
    public boolean measurementEnabled;
    public String dmaConsent;
}
