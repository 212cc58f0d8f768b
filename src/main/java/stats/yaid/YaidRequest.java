/*
 * Holds a target URL and a form parameter map for one request, and hands both back unchanged
 * through the overridden BaseRequest getters.
 */
package stats.yaid;

import stats.yaid.YaidManager.YaidEnv;

import app.net.BaseRequest;

import java.util.Map;

public class YaidRequest extends BaseRequest {

  public final String url;
  public final Map params;

  public YaidRequest(YaidEnv yaidEnv, String url, Map params) {
    this.url = url;
    this.params = params;
  }

  @Override
  public final String getUrl() {
    return url;
  }

  /** The params are sent as the form fields. */
  @Override
  @SuppressWarnings("unchecked")
  public final Map<String, String> getBodyParams() {
    return params;
  }
}
