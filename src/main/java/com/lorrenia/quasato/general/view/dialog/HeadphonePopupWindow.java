package com.lorrenia.quasato.general.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;

/**
 * The headphone's popup above its button: one switch, whether the singer hears his own voice back
 * through the headphone (the saved ear-back choice), handed to the listener as it is turned.
 */
public class HeadphonePopupWindow extends PopupWindow {

    public interface OnMonitorChangedListener {
        void onMonitorChanged(boolean checked);
    }

    private final CompoundButton monitorSwitch;
    private OnMonitorChangedListener listener;

    public HeadphonePopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.general_popup_headphone, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        monitorSwitch = getContentView().findViewById(R.id.general_headphone_monitor);
        monitorSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onMonitorChanged(checked);
            }
        });
    }

    public void setOnMonitorChangedListener(OnMonitorChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the popup above the anchor, the switch set to the saved choice. */
    public void showAt(View anchor) {
        OnMonitorChangedListener current = listener;
        listener = null;
        monitorSwitch.setChecked(RecordDataUtils.getInstance().isNeedEarback());
        listener = current;
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - content.getMeasuredHeight());
    }
}
