/*
 * Walks the first-launch flow by clicking through the UI. Prepare is launched first and its agree
 * button is clicked. The activity Prepare then starts is launched as a scenario of its own, and
 * the test waits on the text of every screen. texts gathers Text values from every Compose root,
 * or only from roots whose view tree belongs to the given activity's window. show numbers each
 * capture with the shared screen counter and renders the window's decor view into a PNG under
 * native graphics.
 */
package org.daltavio.blackhole

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.daltavio.blackhole.ui.Prepare
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way the launcher does: `mvn -B test -Dtest=StartApp`. Installs a few sample
 * apps, opens the launcher activity, accepts the first-use screen and reaches the app list,
 * printing each screen's texts and saving it as target/screens/<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Incremented by each show, so the files are numbered 1, 2, 3 in the order they were captured.
     */
    private var screen = 0

    @Test
    fun start() {
        Device.installSamples()
        // Set inside the onActivity callback, which is why it is a nullable var that is read back
        // with !!.
        var main: ActivityScenario<Activity>? = null
        ActivityScenario.launch(Prepare::class.java).onActivity { prepare ->
            show("Prepare", prepare)
            compose.onNodeWithText("同意").performClick()
            main = ActivityScenario.launch(shadowOf(prepare).nextStartedActivity)
        }
        // Polls every screen for up to 20 seconds until a node's text equals that label exactly.
        compose.waitUntil(20_000) { texts(null).any { it == "聊天" } }
        main!!.onActivity { show("Main", it) }
        // Clicking this text leads to a screen whose texts contain the one the next wait looks
        // for.
        compose.onNodeWithText("黑洞创建的快捷方式、部分高级功能需要 root 权限").performClick()
        compose.waitUntil(20_000) { texts(null).any { it.contains("自动刷新") } }
        main!!.onActivity { show("Main-root", it) }
    }

    /** The texts on the given activity's screen, or on every screen. */
    private fun texts(activity: Activity?): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes()
        .filter { activity == null || (it.root as? ViewRootForTest)?.view?.rootView == activity.window.decorView }
        .flatMap { collect(it) }

    /**
     * Depth-first: the node's own Text values come first, then each child's in order, so the
     * output follows the tree.
     */
    private fun collect(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { collect(it) }

    private fun show(name: String, activity: Activity) {
        screen++
        println("==== $screen $name")
        texts(activity).forEach { println("  $it") }
        // Dialog lines are printed only while the latest dialog is still showing, each with a
        // bracketed tag in front.
        if (ShadowDialog.getLatestDialog()?.isShowing == true) {
            Device.dialogText().lines().forEach { println("  [对话框] $it") }
        }
        val view = activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs leaves an existing folder alone.
        val dir = File("target/screens").apply { mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(dir, "$screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
