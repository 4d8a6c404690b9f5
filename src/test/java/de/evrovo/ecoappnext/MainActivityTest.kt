package de.evrovo.ecoappnext

import android.content.pm.PackageInfo
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = run {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "webview"; versionName = "130" })
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    private val activity = controller.get()
    private val plugin get() = activity.bridge.getPlugin("PictureInPicture").instance as? PictureInPicturePlugin

    @Test
    fun startsWithPluginInBridge() {
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertTrue(plugin != null)
    }
}
