package app.lifecycle;

import java.util.List;

/**
 * Who the app is: package, version, installer and app id, filled in by start-up.
 */
public final class AppIdentity extends BaseComponent {
    /**
     * The same version as Config.getVersion reports.
     */
    public final Long sdkVersion = 130000L;
    public final Long dynamiteVersion;
    public final String origin;
    public String packageName;
    public String installerPackageName;
    public String versionName;
    public int versionCode;
    public String appName;
    public long installTime;
    public String googleAppId;
    public List<String> safelistedEvents;
    public int instantAppFlag;
    public String attributionTag;

    public AppIdentity(Scion scion, String origin, long dynamiteVersion) {
        super(scion);
        this.origin = origin;
        this.dynamiteVersion = dynamiteVersion;
    }

    // Start-up fills in the identity and marks it initialized itself.
    @Override
    public void initialize() {
    }

    /**
     * Throws until start-up has marked the identity initialized.
     */
    public String getGmpAppId() {
        checkInitialized();
        return googleAppId;
    }

    /**
     * Skips the initialized check, so it may still be null before start-up.
     */
    public String getPackageNameForDebug() {
        return packageName;
    }

    // The next service call reconnects and sends metadata with the new attribution tag.
    public void refreshAttribution() {
        scion.getServiceClient().disconnect();
    }
}
