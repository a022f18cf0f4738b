/*
 * Tests how ProxyProvider handles the stored selected server, and tests NetService against the
 * backend. A stored server with id 5 stays in preferences, while one with id 101 is replaced by
 * locale all. The backend answers with a Config for each known locale, echoes the id passed in,
 * and fails for an unknown locale.
 */
package com.fenratro.servicerainbow

import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.model.Server
import com.fenratro.servicerainbow.data.network.NetService
import com.fenratro.servicerainbow.data.repositories.ProxyProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance

class ProxyProviderTest : RobolectricAppTest() {

    private fun servers(stored: Server): List<Server> {
        prefs.setServer(stored)
        var servers: List<Server>? = null
        // getServers emits asynchronously, so the first list is captured and the test waits for
        // it.
        app.kodein.direct.instance<ProxyProvider>().getServers().subscribe { list -> servers = list }
        waitUntil { servers != null }
        return servers!!
    }

    @Test
    fun storedServerIsKept() {
        // The first entry is selected only when the stored server gives way, as it does with id
        // 101 below.
        assertFalse(servers(Server("us", "0", 5, 4, true))[0].isSelected)
        assertEquals("us", prefs.getServer()!!.locale)
    }

    @Test
    fun storedServerAbove100GivesWayToAll() {
        assertTrue(servers(Server("us", "0", 101, 4, true))[0].isSelected)
        assertEquals("all", prefs.getServer()!!.locale)
    }

    @Test
    fun netServiceAnswersFromBackendPerLocaleAndFailsForMissingOne() {
        val net = app.kodein.direct.instance<NetService>()
        assertEquals(Config("1", "localhost", 1080), net.getProxyConfig("", "us").blockingGet())
        assertEquals(Config("3", "localhost", 1082), net.getProxyConfig("", "de").blockingGet())
        assertEquals("2", net.getProxyConfig("2", "all").blockingGet().id)
        assertTrue(runCatching { net.getProxyConfig("", "xx").blockingGet() }.isFailure)
    }
}
