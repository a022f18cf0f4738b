// Stand-in for the native tun2socks packet forwarder, which no registry serves: it only records the
// tunnel and the SOCKS proxy it was started with, and forwards no packets.
package tun2socks

import android.os.ParcelFileDescriptor

object Tun2Socks {
    var tunnel: ParcelFileDescriptor? = null
        private set
    var proxy: String? = null
        private set

    fun start(tunnel: ParcelFileDescriptor, socksHost: String, socksPort: Int) {
        this.tunnel = tunnel
        proxy = "$socksHost:$socksPort"
    }

    fun stop() {
        tunnel = null
        proxy = null
    }
}
