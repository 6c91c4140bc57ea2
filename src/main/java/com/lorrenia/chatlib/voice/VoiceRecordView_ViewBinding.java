/*
 * Binds the three @BindView fields of VoiceRecordView by resource id; Utils.findRequiredViewAsType
 * throws when a view is missing or of another type, naming the field in its message. unbind nulls
 * the same fields and refuses a second call.
 */
package com.lorrenia.chatlib.voice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrenia.chatlib.R;

public class VoiceRecordView_ViewBinding implements Unbinder {
    private VoiceRecordView target;

    public VoiceRecordView_ViewBinding(VoiceRecordView target) {
        this(target, target);
    }

    public VoiceRecordView_ViewBinding(VoiceRecordView target, View source) {
        this.target = target;

        target.mTextContainer = Utils.findRequiredViewAsType(source, R.id.slide_cancel_text_container, "field 'mTextContainer'", ViewGroup.class);
        target.mSlideRecord = Utils.findRequiredViewAsType(source, R.id.slide_record_text, "field 'mSlideRecord'", TextView.class);
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.slide_animation, "field 'mAnimationView'", LottieAnimationView.class);
    }

    @Override
    public void unbind() {
        VoiceRecordView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw instead of running again.
        this.target = null;

        target.mTextContainer = null;
        target.mSlideRecord = null;
        target.mAnimationView = null;
    }
}
