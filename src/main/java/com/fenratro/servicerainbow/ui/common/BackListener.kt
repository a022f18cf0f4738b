/*
 * Lets screens opt into back-press handling; the default body does nothing.
 */
package com.fenratro.servicerainbow.ui.common

interface BackListener {

    fun onBackPressed() {}
}
