/*
 * A task that hands one stream to the connection listener's onStream. If that throws IOException,
 * the failure is logged with the connection name and the stream is closed with PROTOCOL_ERROR.
 * Either way the task returns -1, so OkHttp's task runner does not run it again.
 */
package net.lorralin;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

import java.io.IOException;

public final class ReaderTask extends Task {
    public final Http2Connection connection;
    public final Http2Stream reader;

    public ReaderTask(String name, boolean cancelable, Http2Connection connection, Http2Stream reader) {
        super(name, cancelable);
        this.connection = connection;
        this.reader = reader;
    }

    @Override
    public final long runOnce() {
        try {
            if (false) {
                throw (IOException) null;
            }
            connection.getListener$okhttp().onStream(reader);
        } catch (IOException e) {
            okhttp3.internal.platform.Platform.Companion.getClass();
            // Logs through OkHttp's Platform at level 4 with the exception attached, so the stack
            // trace goes out with the connection name.
            okhttp3.internal.platform.Platform instance = okhttp3.internal.platform.Platform.Companion.get();
            String s = "Http2Connection.Listener failure for " + this.connection.getConnectionName$okhttp();
            instance.getClass();
            instance.log(s, 4, e);
            // An IOException from reporting the protocol error is dropped, so runOnce() still returns
            // -1.
            try {
                if (false) {
                    throw (IOException) null;
                }
                reader.close(ErrorCode.PROTOCOL_ERROR, e);
            } catch (IOException e1) {
            }
        }
        return -1L;
    }
}
