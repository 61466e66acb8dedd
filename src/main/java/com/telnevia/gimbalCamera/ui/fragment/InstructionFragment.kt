/*
 * Hosts a PdfLoader in the layout's container frame. The loader is built from the "path" and "url"
 * arguments once the view exists, its load starts right away, and it is released in onDestroy.
 */
package com.telnevia.gimbalCamera.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.view.PdfLoader

class InstructionFragment : Fragment() {

    private var pdfLoader: PdfLoader? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both arguments are required; a missing bundle or key throws NullPointerException here.
        pdfLoader = PdfLoader(
            requireView().findViewById<FrameLayout>(R.id.container),
            arguments!!.getString("path")!!,
            arguments!!.getString("url")!!,
        )
        pdfLoader?.load()
    }

    override fun onDestroy() {
        super.onDestroy()
        pdfLoader?.destroy()
    }
}
