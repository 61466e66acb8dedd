package com.github.barteksc.pdfviewer;

// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served; a
// renderer over native pdfium, not rebuilt): the members PdfLoader calls. It checks that the file is
// a PDF and shows its name in place of the pages; any other file goes to the error listener.

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public interface OnErrorListener {
        void onError(Throwable t);
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Checks only the five-byte header and calls onError at once. The real viewer decodes the
         * whole file with pdfium in the background and reports a broken body as well.
         */
        public void load() {
            byte[] head = new byte[5];
            try (InputStream in = new FileInputStream(file)) {
                if (in.read(head) != head.length || !"%PDF-".equals(new String(head, "US-ASCII"))) {
                    throw new IllegalArgumentException("not a PDF: " + file);
                }
                setText(file.getName());
            } catch (Exception e) {
                setText("");
                if (onErrorListener != null) onErrorListener.onError(e);
            }
        }
    }
}
