package net.lorralin;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;

import java.io.IOException;

public final class InitialPingTask extends Task {
    public final Http2Connection connection;

    public InitialPingTask(String name, boolean cancelable, Http2Connection connection) {
        super(name, cancelable);
        this.connection = connection;
    }

    @Override
    public final long runOnce() {
        Http2Connection connection = this.connection;
        connection.getClass();
        try {
            // Unlike PingTask, the arguments are fixed at 2, 0 and false. An IOException goes to
            // the connection's close with PROTOCOL_ERROR.
            connection.getWriter().ping(false, 2, 0);
        } catch (IOException e) {
            connection.close$okhttp(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e);
        }
        return -1L;
    }
}
