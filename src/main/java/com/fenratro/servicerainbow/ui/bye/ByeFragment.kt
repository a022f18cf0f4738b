/*
 * Shows a leave-or-stay prompt whose three controls hand control back to the host activity, which
 * must be a NavigationActivity or the casts throw. Close and stay both call hideScreens(true),
 * while go-out asks the activity to show the BYE_EXIT screen.
 */
package com.fenratro.servicerainbow.ui.bye

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ui.common.BackListener
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.main.Screens

class ByeFragment: Fragment(R.layout.bye), BackListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            (requireActivity() as NavigationActivity).hideScreens(true)
        }
        // Only this button leads onward; the other two dismiss the prompt the same way.
        requireView().findViewById<TextView>(R.id.tvGoOut).setOnClickListener {
            (requireActivity() as NavigationActivity).showOtherScreens(Screens.BYE_EXIT)
        }
        requireView().findViewById<TextView>(R.id.tvStay).setOnClickListener {
            (requireActivity() as NavigationActivity).hideScreens(true)
        }
    }
}
