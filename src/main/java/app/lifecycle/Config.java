package app.lifecycle;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings for the runtime, read from its manifest meta-data.
 */
public final class Config {
    public final Scion scion;
    // The app id for which fast debug logging is on; none is set by default.
    public String debugAppId;

    public Config(Scion scion) {
        this.scion = scion;
    }

    public long getVersion() {
        // Matches AppIdentity.sdkVersion.
        return 130000L;
    }

    public Bundle getMetaData() {
        try {
            return scion.context.getPackageManager()
                    .getApplicationInfo(scion.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, the same as an app without meta-data.
            return null;
        }
    }

    public Boolean getManifestBoolean(String key) {
        Bundle metaData = getMetaData();
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        // getBoolean gives false for a key that holds a non-boolean value.
        return metaData.getBoolean(key);
    }

    /**
     * The dma argument is not read; an absent key gives UNINITIALIZED.
     */
    public ConsentValue getConsentDefault(String key, boolean dma) {
        Boolean value = getManifestBoolean(key);
        if (value == null) {
            return ConsentValue.UNINITIALIZED;
        }
        return value ? ConsentValue.GRANTED : ConsentValue.DENIED;
    }

    // A meta-data boolean named after the flag overrides its default.
    public boolean isFlagEnabled(String appId, Flag<Boolean> flag) {
        return flag.get(getManifestBoolean(flag.name));
    }

    public boolean isTimerTrackingEnabled() {
        // An absent key counts as false.
        return Boolean.TRUE.equals(getManifestBoolean("google_analytics_timer_tracking_enabled"));
    }

    public boolean skipsReceiverCheck() {
        return Boolean.TRUE.equals(getManifestBoolean("google_analytics_skip_receiver_check"));
    }

    public boolean isDeferredCollectionSet() {
        // True whenever the key exists, even if it is set to false.
        return getManifestBoolean("google_analytics_deferred_analytics_collection") != null;
    }
}
