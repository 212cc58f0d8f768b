/*
 * Empty final class whose single instance is created eagerly; it holds no state.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

public final class Holder {
    @NotNull
    public static final Holder INSTANCE = new Holder();

    private Holder() {
    }
}
