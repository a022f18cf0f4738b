// Host-side help for running the app under Robolectric, the host here: Robolectric creates the
// manifest's content providers only when something asks for them, while Android creates them all at
// the start, so this asks for each.
package com.fenratro.servicerainbow.stubs

import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment

object Host {
    fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
    }
}
