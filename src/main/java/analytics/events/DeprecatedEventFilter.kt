/*
 * Keeps deprecation rules read from the fetched app settings and strips deprecated events from a
 * batch. loadDeprecatedEvents fills two shared collections: names of fully deprecated events, and
 * events that have deprecated parameters. filterDeprecatedEvents reads only the name set, and only
 * while filterEnabled is true, which nothing here sets. Both methods send unexpected throwables to
 * CrashShield and do nothing once it marks them ignored.
 */
package analytics.events

import com.facebook.appevents.AppEvent
import crashshield.CrashShield
import org.json.JSONArray
import org.json.JSONObject
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import com.facebook.internal.FetchedAppSettingsManager

object DeprecatedEventFilter {
    @JvmField
    val deprecatedEvents: ArrayList<DeprecatedEvent> = ArrayList()
    @JvmField
    val deprecatedEventNames: HashSet<String> = HashSet()
    @JvmField
    var filterEnabled = false

    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<AppEvent>) {
        if (CrashShield.isIgnored(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!filterEnabled) {
                return
            }
            // An explicit iterator allows removal while traversing without a
            // ConcurrentModificationException.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event: AppEvent = iterator.next()
                if (deprecatedEventNames.contains(event.name)) {
                    iterator.remove()
                }
            }
        } catch (th: Throwable) {
            CrashShield.reportCrash(th, DeprecatedEventFilter::class.java)
        }
    }

    @Synchronized
    fun loadDeprecatedEvents() {
        if (CrashShield.isIgnored(this)) {
            return
        }
        try {
            val appSettings = FetchedAppSettingsManager.queryAppSettings(
                FacebookSdk.getApplicationId(), false
            )
            // Without settings, whatever an earlier load put in both collections is kept.
            if (appSettings == null) {
                return
            }
            val settingString: String? = appSettings.restrictiveDataSetting
            settingString?.let {
                if (it.isNotEmpty()) {
                    val respJson: JSONObject = JSONObject(settingString)
                    deprecatedEvents.clear()
                    // Example:
                    // {"buy":{"is_deprecated_event":true},"view":{"deprecated_param":["a"]}} adds
                    // "buy" to the name set and a DeprecatedEvent("view", ["a"]).
                    for (eventName in respJson.keys()) {
                        // A value that is not an object throws JSONException, which the empty
                        // catch swallows, leaving the entries parsed so far in place.
                        val eventJson = respJson.getJSONObject(eventName)
                        eventJson?.let {
                            if (it.optBoolean("is_deprecated_event")) {
                                deprecatedEventNames.add(eventName)
                            } else {
                                val params: JSONArray? = it.optJSONArray("deprecated_param")
                                // If deprecated_param is missing, the event is still recorded,
                                // with an empty parameter list.
                                val deprecatedEvent = DeprecatedEvent(eventName, ArrayList<String>())
                                params?.let {
                                    val paramStrs = Utility.convertJSONArrayToList(it)
                                    deprecatedEvent.deprecateParams = paramStrs
                                }
                                deprecatedEvents.add(deprecatedEvent)
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        } catch (th: Throwable) {
            CrashShield.reportCrash(th, this)
        }
    }

    class DeprecatedEvent(val eventName: String, var deprecateParams: List<String>)
}
