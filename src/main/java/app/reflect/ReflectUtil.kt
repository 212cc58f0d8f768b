/*
 * Wraps class loading, method lookup and method invocation so that every failure ends in null
 * instead of an exception. Each function first asks CrashShield whether ReflectUtil is ignored,
 * and if so returns null without touching reflection. Expected misses such as a missing class or
 * method, or an access or invocation failure, return null silently. Any other throwable is caught
 * by runCatching, passed to CrashShield.reportCrash and also turned into null. Results chain
 * naturally: a class from loadClass feeds a lookup, whose Method then feeds invokeMethod.
 */
package app.reflect

import crashshield.CrashShield
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectUtil {
    @JvmStatic
    fun loadClass(className: String): Class<*>? {
        // Class.forName also initializes the class, so an error thrown from its static initializer
        // is not a ClassNotFoundException and ends up reported rather than silently ignored.
        return if (CrashShield.isIgnored(ReflectUtil::class.java)) null else runCatching {
            // A missing class is not reported, it just yields null
            try {
                Class.forName(
                    className
                )
            } catch (e: ClassNotFoundException) {
                null
            }
        }.getOrElse { t ->
            CrashShield.reportCrash(
                t,
                ReflectUtil::class.java
            )
            null
        }
    }

    @JvmStatic
    fun findDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        vararg args: Class<*>
    ): Method? {
        return if (CrashShield.isIgnored(ReflectUtil::class.java)) null else runCatching {
            try {
                // getDeclaredMethod finds methods of any visibility, but only those declared on
                // clazz itself and not inherited ones, which is what separates this from
                // findPublicMethod.
                clazz.getDeclaredMethod(
                    methodName,
                    *args
                )
            } catch (e: NoSuchMethodException) {
                null
            }
        }.getOrElse { t ->
            CrashShield.reportCrash(
                t,
                ReflectUtil::class.java
            )
            null
        }
    }

    @JvmStatic
    fun findPublicMethod(
        clazz: Class<*>,
        methodName: String,
        vararg args: Class<*>
    ): Method? {
        return if (CrashShield.isIgnored(ReflectUtil::class.java)) null else runCatching {
            try {
                // getMethod finds only public methods, but it includes those inherited from
                // superclasses and interfaces.
                clazz.getMethod(
                    methodName,
                    *args
                )
            } catch (e: NoSuchMethodException) {
                null
            }
        }.getOrElse { t ->
            CrashShield.reportCrash(
                t,
                ReflectUtil::class.java
            )
            null
        }
    }

    @JvmStatic
    fun invokeMethod(
        clazz: Class<*>,
        thisInstance: Any?,
        method: Method,
        vararg args: Any
    ): Any? {
        return if (CrashShield.isIgnored(ReflectUtil::class.java)) null else runCatching {
            // Access and invocation failures yield null without being reported
            try {
                // A null receiver is passed through as is, which suits static methods. A non-null
                // receiver that is not an instance of clazz makes cast throw ClassCastException,
                // which is reported rather than ignored.
                method.invoke(
                    if (thisInstance == null) null else clazz.cast(
                        thisInstance
                    ), *args
                )
            } catch (e: IllegalAccessException) {
                null
            } catch (e: InvocationTargetException) {
                null
            }
        }.getOrElse { t ->
            CrashShield.reportCrash(
                t,
                ReflectUtil::class.java
            )
            null
        }
    }
}
