/*
 * Listener type whose shared EMPTY_LISTENER is a Defaults.EmptyListener, built once when the
 * interface initializes. Defaults also carries DEFAULT_WINDOW, which is set to 0.
 */
package net.lorralin;

import org.jetbrains.annotations.NotNull;

public interface ReaderListener {
    @NotNull
    public static final Defaults.EmptyListener EMPTY_LISTENER = createEmptyListener();

    public static final class Defaults {
        public static final int DEFAULT_WINDOW;

        static {
            DEFAULT_WINDOW = 0;
            new Defaults();
        }

        private Defaults() {}

        public static final class EmptyListener implements ReaderListener {
        }
    }

    /**
     * Each call builds a new EmptyListener, so only EMPTY_LISTENER is shared.
     */
    static Defaults.EmptyListener createEmptyListener() {
        int defaultWindow = Defaults.DEFAULT_WINDOW;
        return new Defaults.EmptyListener();
    }
}
