package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.fragment.InstructionFragment

/**
 * Shows the manual (PDF) of one product: extras "series" and "model" name it, "url" is where the
 * PDF is fetched from and "path" where it is kept.
 */
class InstructionTutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_container)
        // The title is the model name.
        title = intent.getStringExtra("model")
        // On a restore the manager brings back the fragment with its arguments.
        if (savedInstanceState == null) {
            val fragment = InstructionFragment()
            // Only url and path reach the fragment; a missing extra arrives as null.
            fragment.arguments = Bundle().apply {
                putString("url", intent.getStringExtra("url"))
                putString("path", intent.getStringExtra("path"))
            }
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commitNow()
        }
    }
}
