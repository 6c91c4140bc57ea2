/*
 * Binds MultiVoiceFragment's view fields by id when its view is made and clears them in unbind.
 * Each lookup fails at once if its id is missing or has the wrong type; shadowCover is looked up
 * as a plain View with no type check. unbind clears the target reference first, so a second call
 * throws IllegalStateException.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.OrderlyRelativeLayout;
import com.lorrenia.ktvlib.R;

/**
 * Binds the room page's root, its web page stub, its two background images and the shadow over
 * them. unbind() clears them and can run only once.
 */
public class MultiVoiceFragment_ViewBinding implements Unbinder {
    private MultiVoiceFragment target;

    public MultiVoiceFragment_ViewBinding(MultiVoiceFragment target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", OrderlyRelativeLayout.class);
        target.webPageStub = Utils.findRequiredViewAsType(source, R.id.webPageStub, "field 'webPageStub'", ViewStub.class);
        target.mRoomBgImg = Utils.findRequiredViewAsType(source, R.id.room_bg_image, "field 'mRoomBgImg'", ImageView.class);
        target.mRoomBuleBgImg = Utils.findRequiredViewAsType(source, R.id.room_buleBg_image, "field 'mRoomBuleBgImg'", ImageView.class);
        target.shadowCover = Utils.findRequiredView(source, R.id.shadow_cover, "field 'shadowCover'");
    }

    @Override
    public void unbind() {
        MultiVoiceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field is set to null so that the old view tree is no longer held by the fragment
        // after unbind.
        target.root = null;
        target.webPageStub = null;
        target.mRoomBgImg = null;
        target.mRoomBuleBgImg = null;
        target.shadowCover = null;
    }
}
