// Stand-in for outside code: the install referrer service's interface.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzbq {
    Bundle zze(Bundle request) throws RemoteException;
}
