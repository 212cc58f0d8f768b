/*
 * Gson type for Map<String, Object>, used when PendingQueue writes extras.
 */
package app.logstore;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ObjectMapTypeToken extends TypeToken<Map<String, Object>> {
    public ObjectMapTypeToken(PendingQueue queue) {}
}
