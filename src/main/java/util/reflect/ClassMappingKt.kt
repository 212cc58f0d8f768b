/*
 * Maps a KClass to its Java Class by casting it to ClassReference and reading jClass, either
 * unchanged or with primitives swapped for boxed types; a KClass of another implementation makes
 * the cast throw.
 */
package util.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

/**
 * A primitive KClass such as Int::class yields the primitive int class here, unlike
 * toWrapperClass.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> =
    (this as ClassReference).jClass as Class<T>

/** Returns the boxed Java class for primitive types, otherwise the class itself. */
@Suppress("UNCHECKED_CAST")
inline fun <T: Any> KClass<T>.toWrapperClass(): Class<T>{
    val clazz = (this as ClassReference).jClass
    return (if (clazz.isPrimitive){
        // Matches on the JVM primitive name, so "int" maps to java.lang.Integer.
        when (clazz.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> clazz
        }
    }else{
        clazz
    }) as Class<T>
}
