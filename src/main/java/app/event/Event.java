/*
 * An immutable event that pairs a non-null payload with its class; toString prints both.
 */
package app.event;

import java.util.Objects;

public class Event<T> {

    public final Class<T> type;
    public final T payload;

    public Event(Class<T> type, T payload) {
        // A null type or payload throws NullPointerException here, so both fields are never null.
        this.type = Objects.requireNonNull(type);
        this.payload = Objects.requireNonNull(payload);
    }

    @Override
    public final String toString() {
        return String.format("Event{" +
                "type: %s, payload: %s}", type, payload);
    }
}
