/*
 * Holds the Context it was built with and nothing else.
 */
package app.logstore;

import android.content.Context;

public class LogStore {

    public final Context context;

    public LogStore(Context context) {
        this.context = context;
    }
}
