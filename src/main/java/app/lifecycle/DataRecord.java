package app.lifecycle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A named value of an app for the service to keep; a null value removes it.
 */
public final class DataRecord {
    public final String appId;
    public final String name;
    /**
     * A null value, given here or set later, removes the record.
     */
    public final AtomicReference<Object> value;

    public DataRecord(String appId, String name, Object value) {
        this.appId = appId;
        this.name = name;
        this.value = new AtomicReference<>(value);
    }
}
