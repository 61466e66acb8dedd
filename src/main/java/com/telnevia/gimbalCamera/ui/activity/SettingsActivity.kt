package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.fragment.SettingsFragment

/**
 * Holds the settings page; it is added hidden and then shown, as the home tabs are, for the page
 * fills itself in when shown.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_container)
        val fragment = SettingsFragment()
        supportFragmentManager.beginTransaction().add(R.id.container, fragment).hide(fragment).commitNow()
        supportFragmentManager.beginTransaction().show(fragment).commitNow()
    }
}
