package stats.yaid;

import android.text.TextUtils;

// Log output is disabled: messages are only checked, never written.
public class YaidLogger {

  /**
   * The tag check is constant, so this only evaluates the message and produces no output.
   */
  public static void logSuccess(String msg) {
    if (!TextUtils.isEmpty("YaidUtil")) {
      TextUtils.isEmpty(msg);
    }
  }

  public static void logFailure(String msg) {
    if (!TextUtils.isEmpty("YaidUtil")) {
      TextUtils.isEmpty(msg);
    }
  }
}
