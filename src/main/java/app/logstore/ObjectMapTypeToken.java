package app.logstore;

import w5.a_2;

import java.util.Map;

/**
 * Fixes the generic argument to Map<String, Object>; the queue argument is not kept.
 */
class ObjectMapTypeToken extends a_2<Map<String, Object>> {
    public ObjectMapTypeToken(PendingQueue queue) {}
}
