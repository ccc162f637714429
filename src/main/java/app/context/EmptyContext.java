/*
 * Stateless singleton; the private constructor leaves INSTANCE as the only instance.
 */
package app.context;

public final class EmptyContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {}
}
