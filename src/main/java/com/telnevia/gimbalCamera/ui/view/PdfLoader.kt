/*
 * Shows a PDF in a container, opening the file at path if it exists and otherwise downloading it
 * from url when the network is available, or showing the no-network layout when it is not. During
 * a download, a Handler fakes the first 10 percent of progress, and the download listener takes
 * over once real progress passes 10. On completion the file is rendered; cancellation, download
 * errors and render errors show the failure layout. refresh() deletes the file and downloads
 * again.
 */
package com.telnevia.gimbalCamera.ui.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.telnevia.gimbalCamera.R
import com.github.barteksc.pdfviewer.PDFView
import com.snail.commons.utils.isNetworkAvailable
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import com.snail.network.download.DownloadWorker
import java.io.File
import java.lang.ref.WeakReference

class PdfLoader(val container: ViewGroup, private val path: String, val url:String) {

    /**
     * With a non-null root, View.inflate attaches the layout to the container and returns the
     * container, so the lookups below search the whole container.
     */
    private val contentView: View = View.inflate(container.context, R.layout.layout_pdf_loader, container)
    internal val pdfView: PDFView = contentView.findViewById(R.id.pdfView)
    internal val progressBar: ProgressBar = contentView.findViewById(R.id.progressBar)
    private val layoutNoNet: View = contentView.findViewById(R.id.layoutNoNet)
    private val layoutLoadFail: View = contentView.findViewById(R.id.layoutLoadFail)

    /**
     * Held weakly so the ticker stops re-posting once the context has been collected.
     */
    private val weakContext = WeakReference(container.context)

    /**
     * A percentage shared by the fake ticker and the download listener; whichever writes last
     * wins.
     */
    internal var progress = 0
    internal val file = File(path)

    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the loader must be built on
     * a Looper thread such as the main thread.
     */
    internal var handler: Handler? = Handler(HandlerCallback())
    private var downloadWorker: DownloadWorker<DownloadInfo>? = null

    fun load() {
        // Any existing file at path is opened as is, with no check that it is complete.
        if (file.exists()) {
            pdfView.fromFile(file).load()
        } else {
            val context = container.context
            if (isNetworkAvailable(context)) {
                download(url, path)
            } else {
                layoutNoNet.visibility = View.VISIBLE
                layoutLoadFail.visibility = View.INVISIBLE
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    internal fun loadFail(){
        handler?.removeCallbacksAndMessages(null)
        progressBar.visibility = View.INVISIBLE
        layoutNoNet.visibility = View.INVISIBLE
        layoutLoadFail.visibility = View.VISIBLE
    }

    internal inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            val context = weakContext.get()
            if (context != null) {
                // Ticks stop at 10: once progress reaches 10 by ticking, or exceeds it from real
                // progress, no further message is posted.
                if (progress < 10) {
                    progress++
                    progressBar.progress = progress
                    handler?.sendEmptyMessageDelayed(0, 400)
                }
            }
            return true
        }

    }

    private fun download(url: String, path: String) {
        progressBar.visibility = View.VISIBLE
        NetworkRequester.download(DownloadInfo(url, path)
                , object : DownloadListener<DownloadInfo> {
            override fun onProgress(info: DownloadInfo) {
                // Long arithmetic, e.g. 600,000 of 2,000,000 bytes gives 30.
                progress =
                    ((info.completionLength * 100) / info.contentLength).toInt()
                // Values up to 10 are stored but not drawn, so the ticker carries on counting from
                // them.
                if (progress > 10) {
                    progressBar.progress = progress
                }
            }

            override fun onStateChange(info: DownloadInfo, t: Throwable?) {
                when (info.state) {
                    TaskInfo.State.START -> {
                        // START begins the fake ticker for the first 10 percent.
                        handler?.sendEmptyMessage(0)
                    }
                    TaskInfo.State.COMPLETED -> {
                        // Inside apply, load() resolves to the configurator's own load, not
                        // PdfLoader.load(), so the rendering carries the onError handler.
                        pdfView.fromFile(file)
                            .onError {
                                loadFail()
                            }
                            .apply {
                                handler?.removeCallbacksAndMessages(null)
                                progressBar.visibility = View.INVISIBLE
                                load()
                            }
                    }
                    TaskInfo.State.CANCEL, TaskInfo.State.ERROR -> {
                        loadFail()
                    }
                    else -> {}
                }
            }

        })
    }
    fun refresh() {
        // Deleting first forces a fresh download, and progress is reset so the ticker runs again
        // after START.
        file.delete()
        progress = 0
        progressBar.progress = 0
        layoutNoNet.visibility = View.INVISIBLE
        layoutLoadFail.visibility = View.INVISIBLE
        download(url, path)
    }

    fun destroy(){
        downloadWorker?.cancel()
        handler?.removeCallbacksAndMessages(null)
    }

}
