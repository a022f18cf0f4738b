/*
 * Checks the connecting overlay. Polling tvStage records each new non-empty stage text until
 * SharedViewModel reports that connecting time has ended. The test then expects exactly three
 * stages in order, with both the percent text and the seek bar at 100.
 */
package com.fenratro.servicerainbow

import androidx.lifecycle.ViewModelProvider
import com.fenratro.servicerainbow.ui.connect.ConnectFragment
import com.fenratro.servicerainbow.ui.main.Screens
import com.fenratro.servicerainbow.ui.main.SharedViewModel
import me.tankery.lib.circularseekbar.CircularSeekBar
import org.junit.Assert.assertEquals
import org.junit.Test

class ConnectScreenTest : RobolectricAppTest() {

    @Test
    fun stagesComeInOrderAndHundredSignalsTheEnd() {
        val main = launchMain()
        val shared = ViewModelProvider(main).get(SharedViewModel::class.java)
        main.showOtherScreens(Screens.CONNECT, true)
        idle()
        val connect = main.overlay() as ConnectFragment
        val stages = mutableListOf<String>()
        waitUntil {
            // Only changes are recorded, so a stage that stays visible across many polls counts
            // once.
            connect.text(R.id.tvStage).takeIf { it.isNotEmpty() && it != stages.lastOrNull() }?.let { stages += it }
            shared.timeConnectingEndedLiveData.value == true
        }
        assertEquals(listOf(R.string.conn_finding, R.string.conn_checking, R.string.conn_detecting).map { app.getString(it) }, stages)
        assertEquals("100%", connect.text(R.id.tvPercent))
        assertEquals(100f, connect.requireView().findViewById<CircularSeekBar>(R.id.circularSeekBar).progress, 0.01f)
    }
}
