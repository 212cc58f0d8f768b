/*
 * A task that delivers the settings held in a Kotlin ObjectRef to the connection listener's
 * onSettings, once.
 */
package net.lorralin;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;
import kotlin.jvm.internal.Ref;

public final class SettingsTask extends Task {
    public final Http2Connection connection;
    /**
     * The element is read when runOnce runs, not when the task is built, so any value stored in
     * between is the one delivered.
     */
    public final Ref.ObjectRef settings;

    public SettingsTask(String name, boolean cancelable, Http2Connection connection, Ref.ObjectRef settings) {
        super(name, cancelable);
        this.connection = connection;
        this.settings = settings;
    }

    @Override
    public final long runOnce() {
        Http2Connection connection = this.connection;
        // The cast to Settings throws ClassCastException if settings.element holds another type.
        connection.getListener$okhttp().onSettings(connection, (Settings) this.settings.element);
        return -1L;
    }
}
