// Stand-in for outside code: the dynamically loaded service entry point, which holds its Scion.
package com.google.android.gms.measurement.internal;

import app.lifecycle.Scion;

public final class AppMeasurementDynamiteService {
    public final Scion a;

    public AppMeasurementDynamiteService(Scion a) {
        this.a = a;
    }
}
