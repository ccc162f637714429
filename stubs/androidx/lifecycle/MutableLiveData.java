// Stand-in for androidx.lifecycle.MutableLiveData (observers left out).
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class MutableLiveData {
    private volatile Object value;

    public void setValue(Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        this.value = value;
    }

    public void postValue(Object value) {
        // Each call posts its own setValue; real LiveData keeps only the latest pending value.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    public Object getValue() {
        return value;
    }
}
