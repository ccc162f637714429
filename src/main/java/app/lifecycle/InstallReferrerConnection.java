package app.lifecycle;

/**
 * A connection to the install referrer service on behalf of a component, for one package.
 */
public final class InstallReferrerConnection {
    public final BaseComponent holder;
    /**
     * One connection serves one package; another package needs another connection.
     */
    public final String packageName;

    public InstallReferrerConnection(BaseComponent holder, String packageName) {
        this.holder = holder;
        this.packageName = packageName;
    }
}
