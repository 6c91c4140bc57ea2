/*
 * Binds SongDetailHotChartsFragment's scroll view, empty-state container and a pixel margin to its
 * fields after the base class binds the shared list views. In unbind, it clears its own view
 * fields before the base class clears its own. Each view must be in the layout under the given id,
 * or binding fails with the quoted field name.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class SongDetailHotChartsFragment_ViewBinding extends BasePullRecyclerViewFragment_ViewBinding {
    private SongDetailHotChartsFragment target;

    public SongDetailHotChartsFragment_ViewBinding(SongDetailHotChartsFragment target, View source) {
        super(target, source);
        this.target = target;
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.comment_nsv, "field 'nestedScrollView'", NestedScrollView.class);
        target.layoutContainerEmpty = Utils.findRequiredViewAsType(source, R.id.layout_container_empty, "field 'layoutContainerEmpty'", FrameLayout.class);
        // margin100 takes the pixel size of dimen margin_normal_80 from the source view's
        // resources; it is a plain int, so unbind leaves it.
        target.margin100 = source.getContext().getResources().getDimensionPixelSize(R.dimen.margin_normal_80);
    }

    @Override
    public void unbind() {
        SongDetailHotChartsFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.nestedScrollView = null;
        target.layoutContainerEmpty = null;

        super.unbind();
    }
}
