/*
 * Names the overlay screens showOtherScreens can put in its container.
 */
package com.fenratro.servicerainbow.ui.main

enum class Screens {
    CONNECT,
    AFTER_INTER,
    RATE,
    REOPEN,
    BYE,
    BYE_EXIT
}
