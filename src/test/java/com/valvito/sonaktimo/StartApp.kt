package com.valvito.sonaktimo

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does from the launcher, with Robolectric as the host: waits until it
 * has loaded, prints the text on screen and saves a screenshot to target/screen.png.
 * `-Dtaps="A|B"` taps the texts A, then B, printing and saving the screen after each
 * (target/screen-1.png, …). Not part of the test run: `mvn -o test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.waitUntil(10_000) { rule.activity.hasLoaded() }
        show("screen")
        System.getProperty("taps").orEmpty().split('|').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            rule.onAllNodesWithText(text)[0].performClick()
            rule.waitForIdle()
            show("screen-${i + 1}")
        }
    }

    private fun MainActivity.hasLoaded() = rule.onAllNodesWithText("Loading…").fetchSemanticsNodes().isEmpty()

    private fun show(name: String) {
        println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        rule.mainClock.advanceTimeByFrame() // draws the frame that the screenshot copies
        val window = rule.activity.window
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
