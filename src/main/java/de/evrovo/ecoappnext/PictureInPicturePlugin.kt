/*
 * Exposes picture-in-picture control to the web layer as a Capacitor plugin. setParams builds
 * params from the call arguments and applies them to the activity, but stores them only when
 * auto-enter is requested; onUserLeaveHint, forwarded by the activity, then enters
 * picture-in-picture with the stored params. Entry and exit are reported to onChanged listeners.
 * From API 31 the entry event comes from the mode-change callback, and below that from a
 * successful manual entry, so it is not sent twice.
 */
package de.evrovo.ecoappnext

import android.app.PictureInPictureParams
import android.os.Build
import android.util.Log
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import de.evrovo.ecoappnext.extensions.getRational
import de.evrovo.ecoappnext.extensions.getRect

@CapacitorPlugin(name = "PictureInPicture")
class PictureInPicturePlugin : Plugin() {
    companion object {
        const val TAG = "PictureInPicturePlugin"
        const val CHANGED_EVENT = "onChanged"
        val IS_SUPPORTED = JSObject("{ isSupported: true }")
        val IS_NOT_SUPPORTED = JSObject("{ isSupported: false }")
        val IN_PIP_MODE = JSObject("{ isInPictureInPictureMode: true }")
        val OUT_PIP_MODE = JSObject("{ isInPictureInPictureMode: false }")
    }

    /**
     * Null unless the last setParams asked for auto-enter, and null turns onUserLeaveHint into a
     * no-op.
     */
    var params: PictureInPictureParams? = null

    @PluginMethod
    fun setParams(call: PluginCall) { try {
        if (!isSupported()) {
            call.unavailable()

            return
        }

        var builder = PictureInPictureParams.Builder()

        val rectHint = call.getRect("rectHint")
        val aspectRatio = call.getRational("aspectRatio")
        // With no autoEnterEnabled argument, the params are still applied to the activity but not
        // kept, so leaving the app does not enter picture-in-picture.
        val autoEnterEnabled = call.getBoolean("autoEnterEnabled") ?: false

        if (rectHint != null) builder = builder.setSourceRectHint(rectHint)
        if (aspectRatio != null) builder = builder.setAspectRatio(aspectRatio)
        // The auto-enter and seamless-resize builder methods exist only from API 31, so they are
        // skipped on older devices.
        if (isAutoEnterSupported()) builder = builder.setAutoEnterEnabled(autoEnterEnabled)
        if (isSeamlessResizeSupported()) builder = builder.setSeamlessResizeEnabled(false)

        val params = builder.build()

        this.params = if (autoEnterEnabled) params else null

        activity.setPictureInPictureParams(params)

        call.resolve()
    } catch (e: Exception) { call.reject(e.toString()) } }

    @PluginMethod
    fun isSupported(call: PluginCall) { try {
        call.resolve(if (isSupported()) IS_SUPPORTED else IS_NOT_SUPPORTED)
    } catch (e: Exception) { call.reject(e.toString()) } }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) { try {
        // On API 31 and up, entry is reported here; below that, onUserLeaveHint reports it. Exit
        // is always reported here.
        if (isInPictureInPictureMode) { if (isAutoEnterSupported()) notifyListeners(CHANGED_EVENT, IN_PIP_MODE) } else notifyListeners(
            CHANGED_EVENT, OUT_PIP_MODE
        )
    } catch (e: Exception) { Log.e(TAG, e.toString()) } }

    fun onUserLeaveHint() { try {
        if (!isSupported()) return

        val params = this.params ?: return

        if (activity.enterPictureInPictureMode(params) && !isAutoEnterSupported()) notifyListeners(CHANGED_EVENT, IN_PIP_MODE)
    } catch (e: Exception) { Log.e(TAG, e.toString()) } }

    private fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    private fun isAutoEnterSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    private fun isSeamlessResizeSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
