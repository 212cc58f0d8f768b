package app.util

import com.google.gson.Gson

/** JSON text of a value, written as the given type (Gson). */
object JsonUtil {
    private val gson = Gson()

    /**
     * Written as [type], so fields a subclass adds are left out; a null value gives "null".
     */
    @JvmStatic
    fun toJson(type: Class<*>, value: Any?): String = gson.toJson(value, type)
}
