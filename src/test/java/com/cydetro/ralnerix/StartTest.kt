package com.cydetro.ralnerix

import app.base.BaseApp
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun applicationStartsAndInitialisesMmkv() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, BaseApp.instance)
        MMKV.defaultMMKV().putInt("generate_count", 2)
        assertEquals(2, MMKV.defaultMMKV().getInt("generate_count", 0))
        assertEquals("RalneRix", app.getString(R.string.app_name))
    }
}
