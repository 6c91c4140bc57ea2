package com.lorrenia.quasato.general.view.dialog;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrenia.quasato.general.R;

/**
 * The content of an option dialog: a list of rows. Made with {@link Builder}; a dialog wraps it.
 */
public class STBaseDialogView extends FrameLayout {

    private final ListView listView;
    private boolean cancelable = true;

    public STBaseDialogView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.general_dialog_background);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {

        private final Context context;
        private boolean cancelable = true;
        private ListAdapter adapter;
        private AdapterView.OnItemClickListener itemClickListener;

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

        public STBaseDialogView build() {
            STBaseDialogView view = new STBaseDialogView(context);
            view.cancelable = cancelable;
            view.listView.setAdapter(adapter);
            view.listView.setOnItemClickListener(itemClickListener);
            return view;
        }
    }
}
