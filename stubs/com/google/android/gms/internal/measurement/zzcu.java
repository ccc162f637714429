// Stand-in for outside code: the binder callback that receives a Bundle result.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzcu {
    void zzb(Bundle bundle) throws RemoteException;
}
