/*
 * Shows the host a horizontal row of prop names led by a "none" entry, loads the list from
 * PropsManager when its view is built, and marks the row whose prop id equals magicId. A tap on
 * "none" reports id 0 at once. A tap on a prop asks PropsManager for it with this fragment as the
 * download listener, and the success callback reports the id and folder on the main thread. The
 * panel listener hears when the view is built and when it is torn down; the list load is also
 * disposed at teardown.
 */
package com.lorrenia.livelib.props;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.beauty.BeautyFilterFragment;
import com.lorrenia.quasato.general.db.props.PropsDBModel;
import com.lorrenia.quasato.general.props.PropsDownloader;
import com.lorrenia.quasato.general.props.PropsManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The host's magic masks at the bottom of the room: "none" and the live props that the server
 * lists (PropsManager, type 3). A tap fetches the prop's package once and hands its id and folder
 * to the listener; "none" hands 0 and no folder.
 */
public class PropsFragment extends Fragment implements PropsDownloader.DownloadListener {

    /**
     * Lets the host react as the panel's view is built and torn down.
     */
    public interface PropsListener {
        void onPanelShown();

        void onPanelClosed();
    }

    public interface OnPropSelectedListener {
        void onPropSelected(int id, String path);
    }

    /**
     * The id of the prop in use, 0 for none; it picks the marked row and is updated by each
     * selection.
     */
    private int magicId;
    private PropsListener panelListener;
    private OnPropSelectedListener propSelectedListener;
    /**
     * The loaded props in list order; row n of the list shows props.get(n - 1), since row 0 is
     * "none".
     */
    private final List<PropsDBModel> props = new ArrayList<>();
    private Disposable disposable;
    private RecyclerView list;

    public static PropsFragment newInstance(int magicId) {
        PropsFragment fragment = new PropsFragment();
        fragment.magicId = magicId;
        return fragment;
    }

    /**
     * Must be set before the view is built, since onPanelShown is called from onCreateView and
     * nowhere else.
     */
    public void setPanelListener(PropsListener listener) {
        this.panelListener = listener;
    }

    public void setOnPropSelectedListener(OnPropSelectedListener listener) {
        this.propSelectedListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_panel_fragment, container, false);
        ((TextView) view.findViewById(R.id.live_panel_title)).setText(R.string.recorderlib_video_facetheme_title);
        list = view.findViewById(R.id.live_panel_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The subscription is kept so onDestroyView can drop it; a failed load shows the
        // empty-props toast and leaves the list without an adapter.
        disposable = PropsManager.getPropsList(3, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProps, e -> ToastUtilsKt.showToastResId(R.string.live_props_empty));
        if (panelListener != null) {
            panelListener.onPanelShown();
        }
        return view;
    }

    private void showProps(List<PropsDBModel> loaded) {
        props.clear();
        props.addAll(loaded);
        List<String> names = new ArrayList<>();
        names.add(ResourceUtils.getString(R.string.live_props_none));
        // Example: props with ids 7 and 9 and magicId 9 give names ["none", name of 7, name of 9]
        // and selected 2. With no match, selected stays 0; with repeated ids, the last match wins.
        int selected = 0;
        for (PropsDBModel prop : props) {
            names.add(prop.getName());
            if (prop.getPropsId() == magicId) {
                selected = names.size() - 1;
            }
        }
        list.setAdapter(new BeautyFilterFragment.ItemAdapter(names, selected, this::onPropClick));
    }

    /**
     * Position 0 is the "none" row, so the prop at position p is props.get(p - 1).
     */
    private void onPropClick(int position) {
        if (position == 0) {
            select(0, null);
        } else {
            PropsManager.INSTANCE.requestProps(props.get(position - 1).getPropsId(), this);
        }
    }

    private void select(long id, String path) {
        magicId = (int) id;
        if (propSelectedListener != null) {
            propSelectedListener.onPropSelected(magicId, path);
        }
    }

    @Override
    public void onSuccess(long taskId, String path) {
        // Posted to the main thread so select and the listener run there, whatever thread the
        // downloader reports from.
        AndroidSchedulers.mainThread().scheduleDirect(() -> select(taskId, path));
    }

    @Override
    public void onProgress(long taskId, float progress) {
    }

    @Override
    public void onFailure(long taskId, @NonNull String errorMsg) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> ToastUtilsKt.showToastResId(R.string.live_props_empty));
    }

    @Override
    public void onTimeout(long taskId) {
        // A timeout is reported as a failure; onFailure does not use the message.
        onFailure(taskId, "");
    }

    public void closePanel() {
        if (isAdded()) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the back-stack entry named
            // after this class is popped along with those above it.
            getFragmentManager().popBackStack(PropsFragment.class.getSimpleName(), 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing keeps a late list result from reaching showProps once the list view is gone.
        if (disposable != null) {
            disposable.dispose();
        }
        PropsManager.INSTANCE.cancelAllProps(this);
        if (panelListener != null) {
            panelListener.onPanelClosed();
        }
    }
}
