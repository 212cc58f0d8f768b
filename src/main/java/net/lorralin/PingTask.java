/*
 * A task that sends one HTTP/2 PING frame on the connection's writer, with the ack flag set and
 * the two stored payload ints. It then asks not to run again.
 */
package net.lorralin;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;

import java.io.IOException;

public final class PingTask extends Task {
    public final Http2Connection connection;
    public final int payload1;
    public final int payload2;

    public PingTask(String name, boolean cancelable, Http2Connection connection, int payload1, int payload2) {
        super(name, cancelable);
        this.connection = connection;
        this.payload1 = payload1;
        this.payload2 = payload2;
    }

    @Override
    public final long runOnce() {
        int payload1 = this.payload1;
        int payload2 = this.payload2;
        Http2Connection connection = this.connection;
        // Calling getClass() on a null connection throws NullPointerException before anything is
        // written.
        connection.getClass();
        try {
            // An IOException closes the connection instead of escaping from runOnce().
            connection.getWriter().ping(true, payload1, payload2);
        } catch (IOException e) {
            connection.close$okhttp(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e);
        }
        // OkHttp's task runner reads -1 as "do not reschedule".
        return -1L;
    }
}
