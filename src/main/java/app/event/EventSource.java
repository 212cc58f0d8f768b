/*
 * Contract for sending events and registering handlers together with their executor.
 */
package app.event;

import java.util.concurrent.Executor;

public interface EventSource {

    void dispatch(Event<?> event);

    void subscribe(Executor executor, EventHandler<?> listener);

}
