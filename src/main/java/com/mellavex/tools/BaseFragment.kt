/*
 * Abstract Fragment base whose subclasses must set up their fields from a given View.
 */
package com.mellavex.tools

import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    protected abstract fun initializeFields(view: View)
}
