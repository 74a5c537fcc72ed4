/*
 * Checks the first-use screen: accepting the welcome opens Main and clears the stored firstUse
 * flag.
 */
package org.daltavio.blackhole

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.daltavio.blackhole.data.Data
import org.daltavio.blackhole.ui.Main
import org.daltavio.blackhole.ui.Prepare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrepareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeScreens() = Device.closeAll()

    @Test
    fun firstUseAcceptOpensMain() {
        Device.launch(Prepare::class.java).onActivity { prepare ->
            compose.onNodeWithText("欢迎使用黑洞").assertExists()
            // The click runs on the main thread inside onActivity, so the intent and the flag are
            // already set when the asserts run.
            compose.onNodeWithText("同意").performClick()
            assertEquals(Main::class.java.name, shadowOf(prepare).nextStartedActivity.component?.className)
            assertFalse(Data(prepare).firstUse.value)
        }
    }
}
