package app.event;

import com.google.firebase.messaging.k_2;

import java.util.concurrent.Executor;

public interface EventSource {

    /**
     * Delivers event to the subscribers.
     */
    void dispatch(k_2 event);

    /**
     * Listener callbacks run on the given executor.
     */
    void subscribe(Executor executor, BillingSetup listener);

}
