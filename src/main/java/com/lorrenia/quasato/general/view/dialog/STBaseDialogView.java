/*
 * Builds an option dialog's content in code: a frame holding a vertical column, with a title
 * hidden until set and a list below it. A close icon is laid over the frame's top end. Builder
 * gathers the settings, and build copies them into a new view each time it is called; afterwards
 * the list's click listener and the close action can still be set on the view itself. The close
 * icon only runs the Runnable given to setOnCloseListener, and cancelable is only stored here for
 * isCancelable to report.
 */
package com.lorrenia.quasato.general.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.quasato.general.R;

/**
 * The content of an option dialog: a list of rows, under a title and a close button when the
 * builder asks for them. Made with {@link Builder}; a dialog wraps it (and is what the close button
 * cancels).
 */
public class STBaseDialogView extends FrameLayout {

    private final ListView listView;
    private final TextView titleView;
    private final ImageView closeView;
    private boolean cancelable = true;
    private Runnable onClose;

    public STBaseDialogView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.general_dialog_background);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        column.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The column and the close icon are siblings in the frame, so the icon overlaps the top
        // end of the title (or of the list when no title shows) rather than taking a row of its
        // own.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.ic_my_level_close);
        closeView.setVisibility(GONE);
        // Before setOnCloseListener is called, a tap on the close icon does nothing.
        closeView.setOnClickListener(v -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** What the close button does: the dialog that wraps this view sets it (to cancel itself). */
    public void setOnCloseListener(Runnable onClose) {
        this.onClose = onClose;
    }

    /** What a tap on a row of the list does. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Replaces the listener that the builder set.
        listView.setOnItemClickListener(listener);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {

        private final Context context;
        private boolean cancelable = true;
        private ListAdapter adapter;
        private AdapterView.OnItemClickListener itemClickListener;
        private int titleRes;
        private int gravity = Gravity.START;
        private boolean showCloseButton;
        /**
         * -1 marks that no text size was set; TypedValue's units are all 0 or above, so build
         * applies a size only after setTextSize.
         */
        private int textSizeUnit = -1;
        private float textSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Where the title sits (Gravity's values). */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setShowCloseButton(boolean show) {
            this.showCloseButton = show;
            return this;
        }

        /** The title's text size, in TypedValue's unit. */
        public Builder setTextSize(int unit, float size) {
            this.textSizeUnit = unit;
            this.textSize = size;
            return this;
        }

        public STBaseDialogView build() {
            STBaseDialogView view = new STBaseDialogView(context);
            // Title settings take effect only with a title: a titleRes of 0 leaves the title
            // hidden and ignores its gravity and text size.
            if (titleRes != 0) {
                view.titleView.setText(titleRes);
                view.titleView.setGravity(gravity);
                view.titleView.setVisibility(VISIBLE);
                if (textSizeUnit >= 0) {
                    view.titleView.setTextSize(textSizeUnit, textSize);
                }
            }
            // The close icon shows only when asked for and is off by default.
            view.closeView.setVisibility(showCloseButton ? VISIBLE : GONE);
            view.cancelable = cancelable;
            // A null adapter leaves the list with no rows.
            view.listView.setAdapter(adapter);
            view.listView.setOnItemClickListener(itemClickListener);
            return view;
        }
    }
}
