package de.evrovo.ecoappnext

import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Test shadow: Robolectric has no WebView provider; this controller takes Capacitor's client and ignores it. */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance() = object : ServiceWorkerController() {
            override fun getServiceWorkerWebSettings() = throw UnsupportedOperationException()
            override fun setServiceWorkerClient(client: ServiceWorkerClient?) {}
        }
    }
}
