package net.lorralin;

import P7.a_2;
import T7.f_2;

import java.io.IOException;

public final class InitialPingTask extends a_2 {
    public final f_2 connection;

    public InitialPingTask(String name, boolean cancelable, f_2 connection) {
        super(name, cancelable);
        this.connection = connection;
    }

    @Override
    public final long a() {
        f_2 connection = this.connection;
        connection.getClass();
        try {
            // Unlike PingTask, the arguments are fixed at 2, 0 and false. An IOException goes to
            // connection.e.
            connection.J.l(2, 0, false);
        } catch (IOException e) {
            connection.e(e);
        }
        return -1L;
    }
}
