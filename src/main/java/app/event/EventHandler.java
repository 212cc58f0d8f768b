package app.event;

/**
 * Receives the events an {@link EventSource} delivers, on the executor it was subscribed with.
 */
public interface EventHandler<T> {
    /**
     * Runs on the executor given at subscription, not necessarily the sender's thread.
     */
    void handle(Event<T> event);
}
