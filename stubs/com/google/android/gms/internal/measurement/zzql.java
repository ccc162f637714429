// Stand-in for outside code: a feature flag read whose result callers ignore.
package com.google.android.gms.internal.measurement;

public final class zzql {
    public static boolean zza() {
        return true; // the flag is on; no caller uses the value
    }
}
