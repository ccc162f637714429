// Stand-in for outside code: the upload eligibility values.
package com.google.android.gms.internal.measurement;

public enum zzin {
    CLIENT_UPLOAD_ELIGIBLE,
    MEASUREMENT_DISABLED,
    JOB_SERVICE_NOT_ENABLED
}
