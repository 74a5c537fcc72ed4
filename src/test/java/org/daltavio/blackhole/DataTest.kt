/*
 * Tests how Data picks packages to freeze and how it stores settings, using sample packages. setUp
 * installs the samples and sets the blacklist, whitelist and system blacklist, and each test reads
 * needClear from a fresh Data.
 */
package org.daltavio.blackhole

import org.daltavio.blackhole.data.Data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * A getter, so every use builds a new Data; the tests depend on this to show that state is
     * shared between instances.
     */
    private val data get() = Data(Device.context)

    @Before
    fun setUp() {
        Device.installSamples()
        data.blacklist.value = setOf("com.example.chat")
        data.whitelist.value = setOf("com.example.shop")
        data.systemBlacklist.value = setOf("com.android.sample.system")
    }

    @Test
    fun normalModeFreezesTheBlacklistAndSystemBlacklist() {
        assertEquals(setOf("com.example.chat", "com.android.sample.system"), data.needClear.needDisable)
    }

    @Test
    fun globalModeFreezesEveryUserAppButTheWhitelistAndItself() {
        // In global mode every user app except the whitelisted shop and this app is chosen, plus
        // the system blacklist.
        data.globalMode.value = true
        assertEquals(setOf("com.example.chat", "com.example.video", "com.android.sample.system"), data.needClear.needDisable)
    }

    @Test
    fun settingsAreSharedAndStored() {
        // Two separate Data instances return the same root object.
        assertSame(data.root, Data(Device.context).root)
        data.floatPromptAlpha.value = 0.5f
        // The setter writes through to the "data" shared preferences under the key
        // FloatPromptAlpha.
        assertEquals(0.5f, Device.context.getSharedPreferences("data", 0).getFloat("FloatPromptAlpha", 1f))
        org.daltavio.blackhole.command.CommandTool.disable("com.example.video")
        // disabled reflects packages frozen on the device, here only video.
        assertEquals(setOf("com.example.video"), data.needClear.disabled)
    }
}
