/*
 * Gets a server-issued yaid for the device and keeps it current. init must run once first: it
 * loads or creates a persistent yuid, estimates the boot time, compares it with stored values to
 * detect a reboot, and starts YaidSyncThread. That thread repeats requestCreate with growing waits
 * until it saves a non-empty yaid. It then calls requestUpdate forever, replacing the yaid
 * whenever the server returns a different one. Both requests go through YaidEnv.post and
 * parseResponse, and all persistent state lives in YaidEnv's SharedPreferences.
 */
package stats.yaid;

import app.net.HttpSender;
import prefs.PrefsLock;
import util.HttpUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.message.BasicHttpResponse;

public class YaidManager {

  public static YaidManager instance;

  /** How far two estimates of the same boot may differ: the clock reads behind them are not taken at once. */
  private static final long BOOT_TIME_TOLERANCE_MS = 10000L;

  /**
   * Set only at the end of init; while it is false, getYaid returns "".
   */
  public volatile boolean ready = false;
  /**
   * Null until loadCachedYaid first reads preferences; saveYaid overwrites it, so later reads see
   * the newest server value.
   */
  public volatile String yaid = null;
  /**
   * Long.MAX_VALUE means unknown; requestUpdate fills it from preferences on first use.
   */
  public volatile long yaidCreateTime = Long.MAX_VALUE;

  /**
   * Shared by the create and update rounds: a round locks only if syncing read false, and only
   * that round clears syncing and unlocks.
   */
  public final ReentrantLock syncLock = new ReentrantLock();
  public volatile boolean syncing = false;
  public long bootTime;
  /**
   * Boot time stored before the latest detected reboot, or 0 if none was stored.
   */
  public long lastBootTime;
  public YaidEnv env;
  public String yuid = "";

  public static synchronized YaidManager getInstance() {
    if (instance == null) {
      instance = new YaidManager();
    }
    return instance;
  }

  /**
   * Splits an a=b&c=d style body: "yaid=abc&createTime=123" returns "abc" and stores 123; an empty
   * or unmatched body returns "" and writes nothing, and a repeated key takes its last value.
   */
  @NonNull
  public final String parseResponse(String content) {
    String ret = "";
    String[] vars = content.split("&");
    long yaidCreateTime = Long.MAX_VALUE;
    for (String var : vars) {
      if (var.startsWith("yaid=")) {
        ret = var.substring("yaid=".length());
      } else if (var.startsWith("createTime=")) {
        // A malformed number is printed and leaves the time at Long.MAX_VALUE, so nothing is
        // stored.
        try {
          yaidCreateTime = Long.parseLong(var.substring("createTime=".length()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // The create time is saved only together with a yaid and only into preferences, where
    // requestUpdate reads it.
    if (!ret.isEmpty() && yaidCreateTime != Long.MAX_VALUE) {
      this.env.putPref("YDSTATS_YAID_CREATE_TIME", Long.toString(yaidCreateTime));
    }
    return ret;
  }

  public final String getYaid() {
    // Before init there is no env to read preferences from, so "" is returned.
    if (!this.ready) {
      new RuntimeException("请先调用init!").printStackTrace();
      return "";
    }
    return loadCachedYaid();
  }

  public final String loadCachedYaid() {
    if (this.yaid == null) {
      this.yaid = env.getPref("YDSTATS_YAID", "");
    }
    return this.yaid;
  }

  /**
   * synchronized so two concurrent calls cannot both pass the ready check; a second call leaves
   * everything unchanged.
   */
  public final synchronized void init(YaidEnv pref) {
    if (this.ready) {
      new RuntimeException("已经init过了，不能再次init!").printStackTrace();
      return;
    }
    this.env = pref;
    String yuidSp = pref.getPref("YDSTATS_YUID", "");
    // The yuid is generated once and persisted, so it stays the same across runs.
    if (!yuidSp.isEmpty()) {
      this.yuid = yuidSp;
    } else {
      this.yuid = UUID.randomUUID().toString();
      pref.putPref("YDSTATS_YUID", this.yuid);
    }

    // Wall clock minus time since boot: at 1,000,000 ms with 400,000 ms elapsed, the boot is at
    // 600,000 ms.
    this.bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    long lastBootTmp = Long.parseLong(pref.getPref("YDSTATS_LAST_BOOT_TIME", "0"));
    // Both stored values default to "0" on the first run.
    long currentBootTime = Long.parseLong(pref.getPref("YDSTATS_CURRENT_BOOT_TIME", "0"));
    // A boot time more than BOOT_TIME_TOLERANCE_MS from the stored one means a reboot since the last
    // run (the estimate itself varies by a few milliseconds), so the previously stored boot becomes
    // lastBootTime.
    if (Math.abs(currentBootTime - this.bootTime) > BOOT_TIME_TOLERANCE_MS) {
      // With a stored 605,000 against 600,000 the gap is 5,000, so this branch is skipped; on the
      // first run the stored 0 differs, so lastBootTime becomes 0.
      this.lastBootTime = currentBootTime;
      pref.putPref("YDSTATS_CURRENT_BOOT_TIME", Long.toString(this.bootTime));
      pref.putPref("YDSTATS_LAST_BOOT_TIME", Long.toString(this.lastBootTime));
    } else {
      this.lastBootTime = lastBootTmp;
    }
    // ready turns true before any yaid exists, so getYaid can return "" until the sync thread
    // saves one.
    this.ready = true;
    new YaidSyncThread("yaid-syncer").start();
  }

  /**
   * Holds the context, app name and server base for requests, and reads and writes a
   * SharedPreferences file named after the package.
   */
  public static class YaidEnv {
    public final HttpSender http = new HttpSender();
    public final Context context;
    public final String baseUrl;
    public final String appName;

    public YaidEnv(Context context, String appName, String baseUrl) {
      this.context = context;
      this.baseUrl = baseUrl;
      this.appName = appName;
    }

    public YaidEnv(Context context, String appName) {
      this(context, appName, "https://sdk-log.example");
    }

    public final String getPref(String key, String defValue) {
      SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      return preferences.getString(key, defValue);
    }

    /**
     * Writes are serialized on PrefsLock.LOCK and committed with apply, which writes to disk
     * asynchronously.
     */
    public final void putPref(String key, String val) {
      synchronized (PrefsLock.LOCK) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putString(key, val).apply();
      }
    }

    /**
     * Returns the body for status 200, or "" for any other status or a failed send; if reading
     * breaks mid-body, it returns whatever was read so far.
     */
    public final String post(String url, HashMap params) {
      YaidRequest yaidRequest = new YaidRequest(this, url, params);
      try {
        BasicHttpResponse response = this.http.send(yaidRequest);
        if (response.getStatusLine().getStatusCode() == 200) {
          YaidLogger.logSuccess("request success");
          InputStream inputStream = response.getEntity().getContent();
          StringBuilder builder = new StringBuilder();
          BufferedReader bufferedReader = null;
          try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            int ch;
            while ((ch = bufferedReader.read()) != -1) {
              builder.append((char) ch);
            }
          } catch (Exception e) {
            YaidLogger.logFailure("request failed " + e.getMessage());
          } finally {
            if (bufferedReader != null) {
              try {
                bufferedReader.close();
              } catch (Exception e) {
                YaidLogger.logFailure("request failed " + e.getMessage());
              }
            }
          }
          return builder.toString();
        } else {
          YaidLogger.logSuccess("request failed");
        }
      } catch (Exception e) {
        YaidLogger.logFailure("request failed " + e.getMessage());
      }
      return "";
    }
  }

  /**
   * Sends model, boot time, yuid and app name; returns "" when post fails or the body holds no
   * yaid.
   */
  public static String requestCreate(YaidManager manager) {
    String url = HttpUtil.appendBoth(new StringBuilder(), manager.env.baseUrl, "/yaid/create");
    HashMap params = new HashMap();
    params.put("model", Build.MODEL);
    params.put("bootTime", Long.toString(manager.bootTime));
    params.put("yuid", manager.yuid);
    params.put("appName", manager.env.appName);
    String response = manager.env.post(url, params);
    return manager.parseResponse(response);
  }

  public static String requestUpdate(YaidManager manager) {
    String url = HttpUtil.appendBoth(new StringBuilder(), manager.env.baseUrl, "/yaid/update");
    HashMap params = new HashMap();
    params.put("yaid", manager.loadCachedYaid());
    // Read from preferences only while unknown; when nothing is stored, the default parses back to
    // Long.MAX_VALUE, so the next round reads again.
    if (manager.yaidCreateTime == Long.MAX_VALUE) {
      try {
        manager.yaidCreateTime = Long.parseLong(manager.env.getPref("YDSTATS_YAID_CREATE_TIME", Long.toString(Long.MAX_VALUE)));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    params.put("yaidCreateTime", Long.toString(manager.yaidCreateTime));
    params.put("model", Build.MODEL);
    params.put("bootTime", Long.toString(manager.bootTime));
    params.put("lastBootTime", Long.toString(manager.lastBootTime));
    params.put("yuid", manager.yuid);
    params.put("appName", manager.env.appName);
    String response = manager.env.post(url, params);
    return manager.parseResponse(response);
  }

  public class YaidSyncThread extends Thread {

    public YaidSyncThread(String name) {
      super(name);
    }

    @Override
    public final void run() {
      // Starts from the stored preference, so an already saved yaid skips the create phase
      // entirely.
      String yaid = env.getPref("YDSTATS_YAID", "");

      int retryDuration = 5;
      int retryCount = 0;
      while (yaid.isEmpty()) { // create
        boolean acquiredLock = false;
        try {
          acquiredLock = !syncing;
          if (acquiredLock) {
            syncLock.lock();
          }
          syncing = true;
          yaid = requestCreate(YaidManager.this);
          if (!yaid.isEmpty()) {
            saveYaid(yaid);
          }
        } catch (Throwable t) {
          Log.d("YaidUtil", t.getMessage() != null ? t.getMessage() : t.getClass().getName());
        } finally {
          if (acquiredLock) {
            syncing = false;
            syncLock.unlock();
          }
        }

        // Doubled before each wait, giving 10, 20, 40, 80 and 160 seconds, then 300 seconds per
        // round.
        retryDuration *= 2;
        if (retryDuration > 300) {
          retryDuration = 300;
        }
        for (int i = 0; i < retryDuration; i++) {
          try {
            Thread.sleep(1000);
            // The first three waits that find an active connection end after about one second, so
            // a device that just came online retries quickly.
            if (retryCount < 3) {
              ConnectivityManager manager = (ConnectivityManager) env.context.getSystemService(Context.CONNECTIVITY_SERVICE);
              NetworkInfo info = manager.getActiveNetworkInfo();
              if (info != null && info.isConnected()) {
                retryCount++;
                break;
              }
            }
          } catch (InterruptedException e) {
          }
        }
      }

      // Update rounds start at once and then wait 20, 80, 320 and 1280 seconds, then 3600 seconds
      // per round from then on.
      retryDuration = 5;
      while (true) { // update
        boolean acquiredLock = false;
        try {
          String oldYaid = loadCachedYaid();
          acquiredLock = !syncing;
          if (acquiredLock) {
            syncing = true;
            syncLock.lock();
          }
          String newYaid = requestUpdate(YaidManager.this);
          // Only a non-empty, different yaid is saved, so a failed request keeps the old one.
          if (!newYaid.isEmpty() && !oldYaid.equals(newYaid)) {
            saveYaid(newYaid);
          }
        } catch (Throwable t) {
          // Failures are ignored; the next round retries.
        } finally {
          if (acquiredLock) {
            syncing = false;
            syncLock.unlock();
          }
        }
        retryDuration *= 4;
        if (retryDuration > 3600) {
          retryDuration = 3600;
        }
        // Interruption only cuts the current one-second sleep short; the wait continues.
        for (int i = 0; i < retryDuration; i++) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
          }
        }
      }
    }

    private void saveYaid(String yaidFromServer) {
      // Keeps the issued yaid in the field and in the preferences.
      yaid = yaidFromServer;
      env.putPref("YDSTATS_YAID", yaidFromServer);
    }
  }
}
