package com.fenratro.servicerainbow.ui.bye

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Shown after "go out" on ByeFragment: the user leaves the app, so the activity is finished.
 */
class ByeExitFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing during onCreate means this fragment is gone before any view is shown.
        requireActivity().finish()
    }
}
