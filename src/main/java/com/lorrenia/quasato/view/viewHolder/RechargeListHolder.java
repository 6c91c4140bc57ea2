/*
 * Declares a title text and a text field named mBtnRecharge for a recharge list row. The
 * constructors themselves bind nothing.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorrenia.quasato.R;

public class RechargeListHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.txt_title)
    public TextView mTxtTitle;
    /**
     * This field is bound to the txt_description view, not to a button id.
     */
    @BindView(R.id.txt_description)
    public TextView mBtnRecharge;
    protected RechargeListHolder() {
        super(null);
    }

    /**
     * Fields are filled only when a RechargeListHolder_ViewBinding is built for this holder.
     */
    public RechargeListHolder(View itemView) {
        super(itemView);
    }
}
