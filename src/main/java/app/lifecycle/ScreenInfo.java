/*
 * An immutable screen name, class and numeric id, which the service stores per package as that
 * package's current screen.
 */
package app.lifecycle;

public final class ScreenInfo {
    public final String screenName;
    public final String screenClass;
    public final long screenId;

    public ScreenInfo(String screenName, String screenClass, long screenId) {
        this.screenName = screenName;
        this.screenClass = screenClass;
        this.screenId = screenId;
    }
}
