/*
 * Shows the settings screen: one entry opens MultiLanguageActivity, and a cache entry shows the
 * size of the app's cache directory and clears it after a yes/no dialog. onHiddenChanged fires
 * only on hidden-state changes from show and hide transactions. The cache entry is therefore
 * measured and given its click listener when the fragment is shown again, not in onViewCreated.
 */
package com.telnevia.gimbalCamera.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telnevia.basic.BaseApplication
import com.telnevia.basic.ui.activity.BaseActivity
import com.telnevia.basic.widget.ArrowItem
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.activity.MultiLanguageActivity
import com.snail.commons.utils.FileUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.clear
import com.snail.commons.utils.size
import java.io.File
import kotlin.concurrent.thread

class SettingsFragment : Fragment() {


    private var clickTitleCount = 0
    private var lastClickTitleTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {

            // The cache directory comes as a path string from the application's directory manager.
            val path = BaseApplication.instance.directoryManager.getCacheDir()
            val file = File(path)
            Logger.d(javaClass.simpleName, "path: $path, exists: ${file.exists()}")

            // The size is measured off the main thread, and View.post returns the result to the UI
            // thread, because views may only be changed there.
            thread {
                val size = FileUtils.formatFileSize(file.size())
                // If the fragment has lost its view before this runs, the result is dropped.
                val item = view?.findViewById<ArrowItem>(R.id.cleanCaches) ?: return@thread
                item.post {
                    item.setValue(size)
                }
            }
            // The size is also measured here on the calling thread, so the entry has a value
            // before the posted background result arrives.
            requireView().findViewById<ArrowItem>(R.id.cleanCaches).setValue(
                FileUtils.formatFileSize(file.size()))

            // The listener is set again on every show and replaces the previous one, which
            // captures the file from that earlier call.
            requireView().findViewById<ArrowItem>(R.id.cleanCaches).setOnClickListener {
                BaseActivity.showAlertDialog(
                    activity!!,
                    getString(R.string.clean_caches_title),
                    getString(R.string.no),
                    getString(R.string.yes)
                ) {
                    // After clearing, the directory is measured again so the entry shows what
                    // remains.
                    file.clear()
                    requireView().findViewById<ArrowItem>(R.id.cleanCaches).setValue(
                        FileUtils.formatFileSize(file.size()))
                }
            }
        }

    }

    private fun initViews() {
        // Opens the language screen as a separate activity.
        requireView().findViewById<ArrowItem>(R.id.itemMultiLanguage).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    MultiLanguageActivity::class.java
                )
            )
        }
        // The title bar's back button is hidden on this screen.
        requireView().findViewById<SimpleTitleBar>(R.id.titleBar).isBackVisible = false

    }

}
