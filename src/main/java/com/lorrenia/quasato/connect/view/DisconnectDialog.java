/*
 * Confirmation dialog for disconnecting a social platform: onCreateDialog reads the platform from
 * the arguments, inflates the layout, binds its views with ButterKnife and fills in the icon and
 * title. Tapping disconnect reports that platform to the listener if one is set, and both buttons
 * dismiss the dialog.
 */
package com.lorrenia.quasato.connect.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.dialog.BaseDialogFragment;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.connect.ConnectTypes;

public class DisconnectDialog extends BaseDialogFragment {

    private DisconnectDialog.OnDisconnectListener listener;
    private ConnectTypes.SocialPlatform platform;

    @BindView(R.id.img_disconnect)
    protected ImageView mImgDisconnectIcon;
    @BindView(R.id.tv_disconnect_title)
    protected TextView mTvDisconnectTitle;

    @OnClick(R.id.tv_disconnect_cancel)
    void cancel() {
        this.dismiss();
    }

    @OnClick(R.id.tv_disconnect)
    void disconnect() {
        // The listener receives the platform read in onCreateDialog, before the dialog closes.
        if (listener != null) {
            listener.onDisconnect(platform);
        }
        this.dismiss();
    }

    public void setListener(OnDisconnectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Bundle bundle = getArguments();

        // The arguments must hold a SocialPlatform under the key "type"; getArguments() is
        // dereferenced directly and updateHeader calls methods on platform, so missing arguments
        // or a missing key throw.
        platform = (ConnectTypes.SocialPlatform) bundle.getSerializable("type");

        View content = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_disconnect, null);

        builder.setView(content);
        // Binding has to run before updateHeader, which writes to the injected views.
        ButterKnife.bind(this, content);

        updateHeader();
        return builder.create();
    }

    private void updateHeader() {
        mImgDisconnectIcon.setImageResource(platform.getConnectedIcon());
        mTvDisconnectTitle.setText(getString(R.string.title_disconnect_dialog, platform.getAppName()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface OnDisconnectListener {

        void onDisconnect(ConnectTypes.SocialPlatform type);
    }
}
