/*
 * Shows the permission prompt for the recording screen and reports the user's choice to a
 * listener. newInstance stores a from value in the arguments, and onViewCreated reads it to decide
 * whether the camera section stays visible. The listener comes from the host context on attach if
 * the host implements the interface, can be replaced with setListener, and is cleared on detach.
 */
package com.lorrenia.quasato.general.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseFragment;
import com.lorrenia.quasato.general.R;

/**
 * 录音的页面的权限提示界面
 */
public final class RecordingPermissionFragment extends BaseFragment {
    @BindView(R.id.permission_camera_layout)
    RelativeLayout lytPermissionCamera;

    /**
     * 来自
     */
    private int from = -1;

    private OnPermissionActionListener listener;

    public interface OnPermissionActionListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * 新建实例。
     */
    public static RecordingPermissionFragment newInstance(int from) {
        RecordingPermissionFragment _instance = new RecordingPermissionFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        _instance.setArguments(args);
        return _instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument defaults to -1.
            int from = bundle.getInt("from", -1);
            // Only 1, 3 and 4 hide the camera block; any other value, including the default -1,
            // leaves it shown.
            if (from == 1 || from == 3 || from == 4) {
                lytPermissionCamera.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the field as it was, so a listener
        // given earlier through setListener survives attach; a host that does implement it
        // replaces that listener.
        if (context instanceof OnPermissionActionListener) {
            listener = (OnPermissionActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the detached host; a listener given
        // through setListener is dropped too and must be set again after reattaching.
        listener = null;
        super.onDetach();
    }

    public void setListener(
            OnPermissionActionListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.permissionBackIv)
    public void clickBack() {
        if (listener != null) {
            listener.onCancel();
        } else {
            // With no listener, the back button acts like the activity's own back press.
            getActivity().onBackPressed();
        }
    }

    /**
     * 权限允许提示
     */
    @OnClick(R.id.permissionOkTv)
    public void clickOK() {
        // Without a listener, a tap on OK does nothing.
        if (listener != null) {
            listener.onConfirm();
        }
    }

}
