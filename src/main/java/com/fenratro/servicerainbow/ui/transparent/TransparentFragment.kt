/*
 * Fragment that only inflates the ad_no layout and has no behavior of its own.
 */
package com.fenratro.servicerainbow.ui.transparent

import androidx.fragment.app.Fragment
import com.fenratro.servicerainbow.R

class TransparentFragment : Fragment(R.layout.ad_no)
