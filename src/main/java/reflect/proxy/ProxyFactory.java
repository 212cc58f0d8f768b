/*
 * Builds a dynamic proxy that implements one interface and routes every call to the given handler;
 * a null handler yields null.
 */
package reflect.proxy;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ProxyFactory {

  public static <T> T newProxy(@NonNull Class<T> itf, InvocationHandler handler) {
    if (handler == null) {
      return null;
    }
    return itf.cast(Proxy.newProxyInstance(
        reflect.proxy.ProxyFactory.class.getClassLoader(),
        new Class[] {itf},
        handler
    ));
  }
}
