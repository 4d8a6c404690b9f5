package de.evrovo.ecoappnext

import android.os.Bundle
import com.getcapacitor.BridgeActivity
import com.getcapacitor.Plugin

class MainActivity : BridgeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        registerPlugin(PictureInPicturePlugin::class.java)

        // Always add custom plugins before calling super.onCreate(), or else they will not be added
        super.onCreate(savedInstanceState)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Yields null when the registered instance is not a PictureInPicturePlugin, and the mode
        // change is then dropped.
        val plugin = getPluginInstance<PictureInPicturePlugin>("PictureInPicture") ?: return

        plugin.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /**
     * Android calls this when the user leaves the app, for example with Home. It is forwarded so
     * the plugin can enter picture-in-picture manually.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        val plugin = getPluginInstance<PictureInPicturePlugin>("PictureInPicture") ?: return

        plugin.onUserLeaveHint()
    }

    // Looks up the plugin registered under name and returns it if it is of type T
    private inline fun <reified T : Plugin> getPluginInstance(name: String): T? {
        return bridge.getPlugin(name).instance as? T
    }
}
