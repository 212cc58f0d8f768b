package net.lorralin;

import P7.a_2;
import T7.f_2;
import T7.v_2;

public final class SettingsTask extends a_2 {
    public final f_2 connection;
    public final r7.u_2 settings;

    public SettingsTask(String name, boolean cancelable, f_2 connection, r7.u_2 settings) {
        super(name, cancelable);
        this.connection = connection;
        this.settings = settings;
    }

    @Override
    public final long a() {
        f_2 connection = this.connection;
        // The cast to v_2 throws ClassCastException if settings.a holds another type.
        connection.b.a(connection, (v_2) this.settings.a);
        return -1L;
    }
}
