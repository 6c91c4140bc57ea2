package com.lorrenia.quasato.share;

import android.content.Context;

import com.quavarex.lego.c_2;
import com.lorrenia.common.component.CommonItemComponent;
import com.lorrenia.quasato.share.component.CheckableFriendComponent;
import com.lorrenia.quasato.share.component.ShareCellComponent;

/*
 * 分享面板内容显示的Adapter
 */
public class ShareComponentAdapter extends c_2 {
    public ShareComponentAdapter(Context context) {
        super();
        a(true);
        // Only the share cell and checkable friend components are given the context;
        // the common text row is built without one.
        a(new ShareCellComponent(context));
        a(new CheckableFriendComponent(context));
        a(new CommonItemComponent());
    }
}
