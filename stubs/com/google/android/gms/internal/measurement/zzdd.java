// Stand-in for outside code: the init data handed to the runtime (dynamite version, consent defaults).
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class zzdd {
    public final long zza;
    public final Bundle zzd;

    public zzdd(long zza, Bundle zzd) {
        this.zza = zza;
        this.zzd = zzd;
    }
}
