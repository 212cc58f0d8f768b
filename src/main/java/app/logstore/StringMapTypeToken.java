/*
 * Gson type for Map<String, String>, used when PendingQueue reads extras.
 */
package app.logstore;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    public StringMapTypeToken(PendingQueue queue) {}
}
