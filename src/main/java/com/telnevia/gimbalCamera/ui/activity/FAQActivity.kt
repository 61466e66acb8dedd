/*
 * Hosts the FAQ fragment in a plain container layout.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.fragment.FAQFragment

/**
 * Holds the FAQ page.
 */
class FAQActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_container)
        // The fragment is added only on first creation; after a recreation the manager restores
        // the old one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, FAQFragment()).commitNow()
        }
    }
}
