/*
 * Adds routes to a VPN builder: the simple_route resource list when name is "chn", otherwise a
 * single route covering all IPv4 traffic.
 */
package com.fenratro.servicerainbow.utils

import android.content.Context
import android.net.VpnService
import com.fenratro.servicerainbow.R

object Routes {

    fun addRoutes(context: Context, builder: VpnService.Builder, name: String) {
        val routes: Array<String> = if (name == "chn") {
            context.resources.getStringArray(R.array.simple_route)
        } else {
            arrayOf("0.0.0.0/0")
        }
        for (route in routes) {
            val routeParts = route.split("/")
            // Entries not of the form address/prefix, and addresses starting with "127", are
            // skipped. A non-numeric prefix would throw from toInt.
            if (routeParts.size == 2 && !routeParts[0].startsWith("127")) {
                builder.addRoute(routeParts[0], routeParts[1].toInt())
            }
        }
    }

}
