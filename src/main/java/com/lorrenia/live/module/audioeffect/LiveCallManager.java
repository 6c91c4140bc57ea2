/*
 * Bottom sheet dialog that lists the built-in sound effects, orders them by how often each was
 * used, and hands the chosen one to a CallManagerListener. The constructor inflates the content
 * view once and starts a background copy of the bundled "effect" assets into the sound directory.
 * show builds or reuses the dialog, reattaches that view and rebuilds the list each time. A tap is
 * throttled to one per second, copies its asset on demand if it is not on disk yet, then notifies
 * the listener and raises a per-effect use counter kept in SharedPreferences.
 */
package com.lorrenia.live.module.audioeffect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.live.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveCallManager implements DialogInterface.OnDismissListener, View.OnClickListener, EffectAdapter.ItemClickListener{
    /**
     * Created lazily in show and reused on later shows until release sets it to null.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    private Context context;
    /**
     * Time of the last accepted item tap, used to ignore taps that come less than 1000 ms later.
     */
    private long lastClickTime;
    private RecyclerView recyclerView;
    private List<CallEvent> effects;

    private SoundResourcesHelper soundResourcesHelper;
    private EffectAdapter adapter;
    private CallManagerListener listener;
    private View rootView;
    private View closeButton;
    private View tempView;

    private SharedPreferences preferences;
    /**
     * An effect's use count is stored under prefix plus id, e.g. EFFECT_SOUND_3 for id 3.
     */
    private String prefix = "EFFECT_SOUND_";
    private View triangleView;
    /**
     * When above 0, the arrow is shown at this left margin; at 0 the arrow is hidden and the
     * spacer view is sized from the height passed to show instead.
     */
    private int triangleLeftMargin = 0;

    public void setListener(CallManagerListener listener) {
        this.listener = listener;
    }

    public LiveCallManager(Context context) {
        this.context = context;
        // Inflated once without a parent so the same view can be moved into the dialog on every
        // show.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.audio_effect_dialog, null);
        preferences = this.context.getSharedPreferences("quasato", Context.MODE_PRIVATE);
        // Starts the asset copy as soon as the manager exists, so the files are usually on disk
        // before the user taps an effect.
        initSoundHelper();
    }

    /**
     * height is in dp and is used only when no arrow margin is set, to size the spacer view
     * through DensityUtils.dp2px.
     */
    public void show(int height) {
        if (dialog == null) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .create();

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(this);
        }

        // The dialog is shown before its content is set, and initViews then looks up views through
        // the dialog window.
        dialog.show();
        // After an earlier show the view may still be attached to the old window; a view that has
        // a parent cannot be added again, so it is detached first.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        dialog.setContentView(rootView);
        applyWindowStyle(dialog.getWindow());
        initViews(dialog.getWindow(), height);
    }

    /**
     * Full-width, content-height window pinned to the bottom with no dimming and a transparent
     * background, so only the inflated layout is visible.
     */
    private void applyWindowStyle(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        window.setDimAmount(0f);
        window.setWindowAnimations(R.style.party_room_bottom_dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Runs on every show: it finds the views, applies either the arrow margin or the spacer
     * height, reloads the effects with their saved counts and creates a fresh adapter.
     */
    private void initViews(Window window, int height) {
        closeButton = window.findViewById(R.id.icon_close);
        recyclerView = window.findViewById(R.id.recylerview);
        tempView = window.findViewById(R.id.temp_view);
        triangleView = window.findViewById(R.id.iv_triangle);
        if (triangleLeftMargin > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
            layoutParams.leftMargin = triangleLeftMargin;
            triangleView.setLayoutParams(layoutParams);
            triangleView.setVisibility(View.VISIBLE);
        }else {
            triangleView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(height);
            tempView.setLayoutParams(layoutParams);
        }

        // Usually does nothing because the constructor already made the helper; after release has
        // set it to null, this creates a new helper and starts another copy.
        initSoundHelper();
        loadEffects();

        // Horizontal list whose layout is reversed in right-to-left locales.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, ResourceUtils.isRtl()));
        adapter = new EffectAdapter(context);
        adapter.setData(effects);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        closeButton.setOnClickListener(this);
        // Tapping the spacer area dismisses the dialog, the same as the close icon.
        tempView.setOnClickListener(this);
    }

    /**
     * The copy runs on the RxJava io scheduler. copyAssetsDir skips files already in the
     * directory, so a later run copies only the missing ones. The helper is captured in a final
     * local so the task still has it if release clears the field.
     */
    private void initSoundHelper() {
        if (soundResourcesHelper == null) {
            soundResourcesHelper = new SoundResourcesHelper(context);
            final SoundResourcesHelper helper = soundResourcesHelper;

            io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    helper.copyAssetsDir(context, "effect", helper.getSoundDir(context));
                    Logger2.d("EffectSoundDialog", "copyFilesFassets use time =" + (System.currentTimeMillis() - start));
                }
            });
        }
    }

    /**
     * Builds the six fixed effects with paths under the sound directory and each one's saved use
     * count (0 if it was never used), then sorts them.
     */
    private void loadEffects() {
        String soundDir = soundResourcesHelper.getSoundDir(context);
        effects = new ArrayList<>();
        CallEvent entity1 = new CallEvent(1, ResourceUtils.getString(R.string.audio_effect_crow), R.drawable.icon_effect_crow, soundDir + "effect_crow.m4a");
        entity1.sort = preferences.getInt(prefix + entity1.id, 0);
        effects.add(entity1);
        CallEvent entity2 = new CallEvent(2, ResourceUtils.getString(R.string.audio_effect_awkward), R.drawable.icon_effect_awkward, soundDir + "effect_awkward.m4a");
        entity2.sort = preferences.getInt(prefix + entity2.id, 0);
        effects.add(entity2);
        CallEvent entity3 = new CallEvent(3, ResourceUtils.getString(R.string.audio_effect_applause), R.drawable.icon_effect_applause, soundDir + "effect_applause.m4a");
        entity3.sort = preferences.getInt(prefix + entity3.id, 0);
        effects.add(entity3);
        CallEvent entity4 = new CallEvent(4, ResourceUtils.getString(R.string.audio_effect_cheers), R.drawable.icon_effect_cheers, soundDir + "effect_cheers.m4a");
        entity4.sort = preferences.getInt(prefix + entity4.id, 0);
        effects.add(entity4);
        CallEvent entity5 = new CallEvent(5, ResourceUtils.getString(R.string.audio_effect_horror), R.drawable.icon_effect_horror, soundDir + "effect_horror.m4a");
        entity5.sort = preferences.getInt(prefix + entity5.id, 0);
        effects.add(entity5);
        CallEvent entity6 = new CallEvent(6, ResourceUtils.getString(R.string.audio_effect_laugh), R.drawable.icon_effect_laughing, soundDir + "effect_laughing.m4a");
        entity6.sort = preferences.getInt(prefix + entity6.id, 0);
        effects.add(entity6);
        // Descending by count in left-to-right locales and ascending in right-to-left ones;
        // Collections.sort is stable, so ties keep creation order. E.g. crow at 2 and applause at
        // 5 puts applause first in left-to-right.
        Collections.sort(effects, new Comparator<CallEvent>() {
            @Override
            public int compare(CallEvent o1, CallEvent o2) {
                if (ResourceUtils.isRtl()){
                return o1.sort - o2.sort;
                }
                return o2.sort - o1.sort;
            }
        });

        Logger2.d("EffectSoundDialog", "mList=" + JsonUtils.toJson(effects));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_close || v.getId() == R.id.temp_view) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(final CallEvent item) {
        // A tap less than 1000 ms after the last accepted one is dropped, and a dropped tap does
        // not restart the timer.
        if((System.currentTimeMillis() - lastClickTime) < 1000){
            return;
        }

        lastClickTime = System.currentTimeMillis();

        // After release the helper is null, so taps do nothing.
        if (soundResourcesHelper != null) {
            Logger2.d("EffectSoundDialog", "onItemClick entity=" + JsonUtils.toJson(item));
            if (soundResourcesHelper.isFileExists(item.soundPath)) {
                applyEffect(item);
            } else {
                // Only the file name is kept to find the asset, e.g. a path ending in
                // /effect_crow.m4a reads the asset effect/effect_crow.m4a.
                String fileName = item.soundPath;
                if (item.soundPath.contains("/")) {
                    fileName = item.soundPath.substring(item.soundPath.lastIndexOf("/") + 1);
                }
                // The copy runs on the calling thread, and the callback fires only if the whole
                // file was written.
                soundResourcesHelper.copyAssetFile(context, "effect/" + fileName, item.soundPath, new SoundResourcesHelper.Callback() {
                    @Override
                    public void onCopied(String path) {
                        Logger2.d("EffectSoundDialog", "copyFileFassets entity=" + JsonUtils.toJson(item));
                        applyEffect(item);
                    }
                });
            }
        }
    }

    /**
     * The count is raised and saved only when a listener is set; the new count changes the order
     * the next time the dialog is shown, because loadEffects runs again then.
     */
    private void applyEffect(CallEvent effect) {
        if (listener != null) {
            listener.onEffectSelected(effect);

            effect.sort ++;
            preferences.edit().putInt(prefix + effect.id, effect.sort).apply();
            preferences.edit().commit();
        }
    }

    /**
     * Clears the effect list in place, and that list is the same one the adapter holds; it then
     * dismisses and drops the dialog, so a later show creates a new dialog and a new helper.
     */
    public void release() {
        listener = null;
        soundResourcesHelper = null;
        if (effects != null) {
            effects.clear();
        }

        dismiss();
        dialog = null;
    }

    /**
     * Nothing happens on dismiss; the inflated view and the preferences stay for the next show.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public interface CallManagerListener {
        void onEffectSelected(CallEvent entity);
    }
}
