package net.lorralin;

import P7.a_2;
import T7.f_2;

import java.io.IOException;

public final class PingTask extends a_2 {
    public final f_2 connection;
    public final int payload1;
    public final int payload2;

    public PingTask(String name, boolean cancelable, f_2 connection, int payload1, int payload2) {
        super(name, cancelable);
        this.connection = connection;
        this.payload1 = payload1;
        this.payload2 = payload2;
    }

    @Override
    public final long a() {
        int payload1 = this.payload1;
        int payload2 = this.payload2;
        f_2 connection = this.connection;
        // Calling getClass throws NullPointerException right away if connection is null.
        connection.getClass();
        try {
            // An IOException is handed to connection.e instead of escaping from a().
            connection.J.l(payload1, payload2, true);
        } catch (IOException e) {
            connection.e(e);
        }
        return -1L;
    }
}
