/*
 * Builds a bottom action sheet in code. builder() creates the dialog and its views and must run
 * before any other call; addSheetItem appends numbered rows under the title, and show displays the
 * sheet. The title, items and cancel row all use the one dialog field, so each row's click closes
 * the same dialog.
 */
package com.telnevia.edit.customize.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sheet at the bottom of the screen: a title, the added items and a cancel row. Tapping an item
 * closes the sheet and calls its listener with the item's number (from 1).
 */
public class ActionSheetDialog {

    /**
     * Text colors offered for items, as strings parsed with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView title;
    /**
     * Rows added so far; each new row takes the next number, so the first item is 1.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Rows are 50 dp tall, e.g. density 3 gives 150 px.
        float density = context.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (50 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The title row stays hidden until setTitle shows it, and it is always first in content,
        // above every item.
        title = row(Color.GRAY);
        title.setVisibility(View.GONE);
        content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        // Items go into the white content block, while the gray root shows through the 8 dp gap
        // above the cancel row.
        root.addView(content);
        TextView cancel = row(Color.BLACK);
        cancel.setText(android.R.string.cancel);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no item listener is called.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        lp.topMargin = (int) (8 * density);
        root.addView(cancel, lp);

        dialog = new Dialog(context);
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background, bottom gravity and full width make the sheet sit at the
        // bottom of the screen, edge to edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private TextView row(int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setTextColor(color);
        return view;
    }

    public ActionSheetDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Needs builder() first, since it uses the dialog that builder() creates.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Each row captures its own number, e.g. the third added item always reports 3, whatever
        // is added later.
        final int which = ++itemCount;
        // A null color falls back to Blue.
        TextView item = row(Color.parseColor((color == null ? SheetItemColor.Blue : color).getName()));
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
