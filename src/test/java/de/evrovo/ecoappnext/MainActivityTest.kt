/*
 * Robolectric tests that build MainActivity and drive the PictureInPicture plugin through the
 * WebView's JavaScript interface, the same way the page would. post sends a call message with a
 * fresh callback id. answer polls the main looper until the WebView's last evaluated script
 * contains that id. Listeners get events under their own id, and each test reads its results from
 * that evaluated script.
 */
package de.evrovo.ecoappnext

import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Looper.getMainLooper
import android.util.Rational
import androidx.lifecycle.Lifecycle
import com.getcapacitor.MessageHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = run {
        // This runs before the activity is built, so the shadowed WebView already reports a
        // package and version when the activity sets up.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "webview"; versionName = "130" })
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    private val activity = controller.get()
    /**
     * The getter looks the plugin up on each access; `as?` yields null if the instance has another
     * type, which startsWithPluginInBridge checks.
     */
    private val plugin get() = activity.bridge.getPlugin("PictureInPicture").instance as? PictureInPicturePlugin
    private val webView get() = shadowOf(activity.bridge.webView)
    private var ids = 0

    // Posts as Capacitor's JavaScript bridge does; returns the call's id as its answers carry it.
    private fun post(method: String, options: String): String {
        // Ids count up per call. The returned text keeps the closing quote, so the fragment for id
        // 1 does not match an answer for id 11.
        val id = "\"callbackId\":\"${++ids}\""
        (webView.getJavascriptInterface("androidBridge") as MessageHandler)
            .postMessage("""{$id,"pluginId":"PictureInPicture","methodName":"$method","options":$options}""")
        return id
    }

    // Waits for the answer to the WebView: plugin calls run on Capacitor's own thread.
    private fun answer(id: String): String {
        // This gives up after 250 tries of about 20 ms, roughly five seconds.
        repeat(250) {
            shadowOf(getMainLooper()).idle()
            webView.lastEvaluatedJavascript?.let { if (id in it) return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer to $id")
    }

    private fun call(method: String, options: String = "{}") = answer(post(method, options))

    // A listener gets no answer; it has been added once a later call is answered.
    private fun listen() = post("addListener", """{"eventName":"onChanged"}""").also { call("isSupported") }

    @Test
    fun startsWithPluginInBridge() {
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertTrue(plugin != null)
    }

    @Test
    fun isSupportedAnswersTrue() = assertTrue("\"data\":{\"isSupported\":true}" in call("isSupported"))

    @Test
    fun setParamsKeepsParamsOnlyForAutoEnter() {
        // The closing brace is left off so that each call can append either the auto-enter flag or
        // just the brace.
        val options = """{"rectHint":[10,20,650,380],"aspectRatio":[4,3]"""
        assertTrue("\"success\":true" in call("setParams", "$options,\"autoEnterEnabled\":true}"))
        val params = plugin!!.params!!.run { listOf(aspectRatio, sourceRectHint, isAutoEnterEnabled) }
        assertEquals(listOf(Rational(4, 3), Rect(10, 20, 650, 380), true), params)
        // The same hint and ratio without autoEnterEnabled must clear the kept params.
        call("setParams", "$options}")
        assertEquals(null, plugin!!.params)
    }

    @Test
    fun setParamsRejectsArraysOfWrongLength() {
        // rectHint needs four numbers and aspectRatio needs two.
        assertTrue("Got length `3`, expected `4`" in call("setParams", """{"rectHint":[1,2,3]}"""))
        assertTrue("Got length `3`, expected `2`" in call("setParams", """{"aspectRatio":[4,3,1]}"""))
    }

    @Test
    fun modeChangesReachListener() {
        val listener = listen()
        // Each mode change is evaluated again under the same listener id.
        for (mode in listOf(false, true)) {
            activity.onPictureInPictureModeChanged(mode, Configuration())
            assertTrue("\"isInPictureInPictureMode\":$mode" in answer(listener))
        }
    }

    @Test
    fun leavingEntersPictureInPictureOnlyWithKeptParams() {
        val listener = listen()
        controller.userLeaving()
        shadowOf(getMainLooper()).idle()
        assertFalse(activity.isInPictureInPictureMode)
        // The listener's id is absent, so leaving without kept params sent no event.
        assertFalse(listener in webView.lastEvaluatedJavascript)
        call("setParams", """{"autoEnterEnabled":true}""")
        controller.userLeaving()
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isInPictureInPictureMode)
        assertFalse(listener in webView.lastEvaluatedJavascript)
        // From Android 12 on, the mode change that follows reports the entry, and only it.
        activity.onPictureInPictureModeChanged(true, Configuration())
        assertTrue("\"isInPictureInPictureMode\":true" in answer(listener))
    }
}
