package com.fenratro.servicerainbow.data.model

import java.io.Serializable

/**
 * The SOCKS proxy that the backend hands out; passed to SocksVpnService in its start intent.
 */
data class Config(val id: String, val host: String, val port: Int) : Serializable
