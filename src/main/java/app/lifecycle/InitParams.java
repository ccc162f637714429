package app.lifecycle;

import com.google.android.gms.internal.measurement.zzdd;

/**
 * What a caller starts the runtime with: its origin, the init data and an optional app id.
 */
public final class InitParams {
    /**
     * The caller's origin, kept unchanged.
     */
    public final String origin;
    public final zzdd params;
    // Overrides the app's google_app_id resource when set.
    public String appId;

    public InitParams(String origin, zzdd params) {
        this.origin = origin;
        this.params = params;
    }
}
