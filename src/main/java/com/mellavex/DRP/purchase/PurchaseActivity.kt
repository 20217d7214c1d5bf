/*
 * Hosts the purchase flow in a single container where fragments are swapped, starting with
 * FragmentCompanies. Every swap goes through replace, which pushes a back stack entry, and
 * onBackPressed pops entries until only the first remains.
 */
package com.mellavex.DRP.purchase

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.mellavex.DRP.R
import com.mellavex.tools.BaseActivity
import com.mellavex.tools.FontHelper

class PurchaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_purchase)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would create a second copy.
        if (savedInstanceState == null) {
            replace(FragmentCompanies())
        }

        FontHelper.applyTypefaceToAll(window.decorView, this)
    }

    public fun replace(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.tag)
                .addToBackStack(fragment.tag)
                .commitAllowingStateLoss()
    }

    public fun setPageTitle(title: String) {
        findViewById<TextView>(R.id.page_title).text = title
    }

    override fun onBackPressed() {
        // The first fragment is on the back stack too, so a count of 1 means only the company list
        // remains; popping it would leave an empty container, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            finish()
        }
    }
}
