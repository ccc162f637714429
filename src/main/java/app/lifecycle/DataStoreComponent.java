/*
 * Component naming the local database file; reset deletes that database through the Context.
 */
package app.lifecycle;

/**
 * The runtime's local database.
 */
public final class DataStoreComponent extends BaseComponent {
    public static final String NAME = "measurement_local.db";

    public DataStoreComponent(Scion scion) {
        super(scion);
    }

    public void reset() {
        scion.context.deleteDatabase(NAME);
    }
}
