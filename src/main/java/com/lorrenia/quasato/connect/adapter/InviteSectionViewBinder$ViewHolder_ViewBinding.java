/*
 * Finds the section title text in an invite-section row and stores it in
 * InviteSectionViewBinder.ViewHolder, then clears it on unbind. A missing id fails in the
 * constructor, and a second unbind throws.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class InviteSectionViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private InviteSectionViewBinder.ViewHolder holder;

    public InviteSectionViewBinder$ViewHolder_ViewBinding(InviteSectionViewBinder.ViewHolder holder, View content) {
        this.holder = holder;

        holder.txtInviteSection = Utils.findRequiredViewAsType(content, R.id.txt_invite_section, "field 'txtInviteSection'", TextView.class);
    }

    @Override
    public void unbind() {
        InviteSectionViewBinder.ViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        // The holder field is nulled before the view field is cleared, so a repeated call is
        // caught by the null check.
        this.holder = null;

        holder.txtInviteSection = null;
    }
}
