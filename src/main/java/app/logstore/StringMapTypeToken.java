package app.logstore;

import w5.a_2;

import java.util.Map;

/**
 * Fixes the generic argument to Map<String, String>; the queue argument is not kept.
 */
class StringMapTypeToken extends a_2<Map<String, String>> {
    public StringMapTypeToken(PendingQueue queue) {}
}
