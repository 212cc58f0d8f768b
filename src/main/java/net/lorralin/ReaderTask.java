package net.lorralin;

import P7.a_2;
import T7.b_2;
import T7.f_2;
import T7.r_2;

import java.io.IOException;

public final class ReaderTask extends a_2 {
    public final f_2 connection;
    public final r_2 reader;

    public ReaderTask(String name, boolean cancelable, f_2 connection, r_2 reader) {
        super(name, cancelable);
        this.connection = connection;
        this.reader = reader;
    }

    @Override
    public final long a() {
        try {
            if (false) {
                throw (IOException) null;
            }
            connection.b.b(reader);
        } catch (IOException e) {
            V7.h_2.a.getClass();
            V7.h_2 instance = V7.h_2.b;
            String s = "Http2Connection.Listener failure for " + this.connection.d;
            instance.getClass();
            V7.h_2.i(s, 4, e);
            // An IOException from reporting the protocol error is dropped, so a() still returns
            // -1.
            try {
                if (false) {
                    throw (IOException) null;
                }
                reader.c(b_2.PROTOCOL_ERROR, e);
            } catch (IOException e1) {
            }
        }
        return -1L;
    }
}
