/*
 * Renders a PictureDetailInfoBean as one list item holding a UserInfoItemView. onCreateViewHolder
 * inflates the item layout and builds a holder whose constructor binds mVUserInfo through
 * ButterKnife. onBindViewHolder then pushes the bean's model into that view.
 */
package com.lorrenia.quasato.lofter.detail.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailInfoBean;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.playdetail.view.UserInfoItemView;

public class PictureDetailInfoBinder extends ItemViewBinder<PictureDetailInfoBean, PictureDetailInfoBinder.PictureDetailInfoViewHolder> {

    @Override
    protected PictureDetailInfoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull PictureDetailInfoViewHolder holder, @NonNull PictureDetailInfoBean item) {
        bindViewHolder(holder, item);
    }

    protected PictureDetailInfoViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates with the parent's context rather than the inflater passed in. attachToRoot is
        // false because the list attaches the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playdetail_info, parent, false);
        return new PictureDetailInfoViewHolder(rootView);
    }

    protected void bindViewHolder(PictureDetailInfoViewHolder holder, PictureDetailInfoBean bean) {
        PictureDetailModel model = bean.model;
        // With a null model nothing is set, so a reused holder keeps the content it last showed.
        if (model != null) {
            holder.mVUserInfo.setType(1);
            holder.mVUserInfo.setPictureData(model);
        }
    }

    static class PictureDetailInfoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_info)
        UserInfoItemView mVUserInfo;

        public PictureDetailInfoViewHolder(View itemView) {
            super(itemView);
            // Fills mVUserInfo from itemView; the field stays null until this runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
