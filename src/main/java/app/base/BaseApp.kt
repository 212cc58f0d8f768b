package app.base

import android.app.Application
import android.content.Context
import app.alipay.VipManager
import app.alipay.checkAtStart
import app.log.LogConfig
import app.log.LogStats
import com.tencent.mmkv.MMKV

/** The app's Application: the context for code that has none at hand, and the start-up work. */
class BaseApp : Application() {

    val appContext: Context
        get() = applicationContext

    /** The product this build is: the Google Play build ("singupcn" is the China build). */
    val product: String = "singup"

    fun getProductName(): String = product

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        LogStats.init(LogConfig.Settings(this))
        VipManager.checkAtStart()
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: BaseApp
            private set

        @JvmStatic
        fun getInstance(): BaseApp = instance

        val appContext: Context
            get() = instance.applicationContext
    }
}
