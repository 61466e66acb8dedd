package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.fragment.SettingsFragment

/**
 * Holds the settings page. It is added hidden and shown once its view is there, as the home tabs
 * are, for the page fills itself in when it is shown.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_container)
        if (savedInstanceState == null) {
            val fragment = SettingsFragment()
            // Added hidden; onStart shows it once its view exists.
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).hide(fragment).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // Never null: onCreate added it, or the manager restored it.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)!!
        // Only the first start shows it; later starts find it visible and leave it.
        if (fragment.isHidden) {
            supportFragmentManager.beginTransaction().show(fragment).commitNow()
        }
    }
}
