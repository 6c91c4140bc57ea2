/*
 * Lets the user pick one photo from their own album and hands it to an AlbumOption that does the
 * work. The option can't go in the intent, so launch leaves it in a static field, and onCreate
 * takes it and clears it. The album loads from the cache and then from the server. The first tap
 * on a photo calls changeCover, and its callback logs the result and closes the page. Going back
 * without a pick asks the option to handle the dismissal.
 */
package com.lorrenia.quasato.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.album.AlbumPresenter;
import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.album.contract.AlbumContract;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The current user's album, opened to pick one photo for what an {@link AlbumOption} does with it
 * (a recording's cover, say). A tap on a photo hands it to the option; the page closes when the
 * option is done. Leaving without a pick tells the option so.
 */
public class AlbumAddActivity extends BaseActivity implements AlbumContract.View2<AlbumContract.Presenter> {

    /** What the picked photo is for. */
    public interface AlbumOption {
        int getAspectType();

        /**
         * pick always calls this with 0 before changeCover.
         */
        void setChannel(int channel);

        boolean isPhotoEnabled(UserAlbum.UserAlbumPhoto photo);

        /**
         * When this returns false, a tap on a photo does nothing.
         */
        boolean isEnabled();

        /**
         * May return null. A non-null Disposable is passed to addDisposable. The callback is the
         * only thing that closes the page after a pick.
         */
        Disposable changeCover(UserAlbum.UserAlbumPhoto photo, Runnable callback);

        /**
         * Given RESULT_CANCELED when the user goes back without a pick. A true result makes the
         * page call logCurrentResult.
         */
        boolean handleDismissed(int resultCode);

        void logCurrentResult();

        String getTitle();
    }

    /** Options are not parcels: the launch hands its option to the page it starts. */
    private static AlbumOption pendingOption;

    private AlbumOption option;
    private AlbumContract.Presenter presenter;
    /**
     * Becomes true at the first accepted tap and never resets. This blocks a second changeCover
     * and keeps handleDismissed from running after a pick.
     */
    private boolean picked;
    private final List<UserAlbum.UserAlbumPhoto> photos = new ArrayList<>();
    private final PhotoAdapter adapter = new PhotoAdapter();

    public static void launch(Context context, AlbumOption option) {
        // Returns early without touching pendingOption when either argument is null.
        if (context == null || option == null) return;
        pendingOption = option;
        Intent intent = new Intent(context, AlbumAddActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = pendingOption;
        // Cleared so the static field doesn't hold the option after this page. A page recreated
        // later finds null and closes itself.
        pendingOption = null;
        if (option == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_album_add);
        ((TextView) findViewById(R.id.tv_title)).setText(option.getTitle());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        setPresenter(new AlbumPresenter(this));
        presenter.loadCachedAlbum();
        presenter.loadUserAlbum();
    }

    private void pick(UserAlbum.UserAlbumPhoto photo) {
        // A tap after a pick, or while the option is disabled, is ignored.
        if (picked || !option.isEnabled()) return;
        picked = true;
        option.setChannel(0);
        Disposable disposable = option.changeCover(photo, () -> {
            option.logCurrentResult();
            finish();
        });
        if (disposable != null) addDisposable(disposable);
    }

    @Override
    public void onBackPressed() {
        // handleDismissed is only asked when no photo was picked. Going back still closes the page
        // whatever it returns.
        if (!picked && option.handleDismissed(RESULT_CANCELED)) {
            option.logCurrentResult();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.detach();
        super.onDestroy();
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAlbum(UserAlbum userAlbum) {
        photos.clear();
        if (userAlbum != null && userAlbum.photos != null) photos.addAll(userAlbum.photos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public <T> void showAlbumPage(UserAlbum album, int totalNum, boolean hasMore) {
        // Paging is not used here, so a page result simply replaces the grid.
        showAlbum(album);
    }

    @Override
    public void showAlbumMore(UserAlbum userAlbum, boolean hasMore) {
        // Replaces the list instead of appending to it, so a further page shows on its own.
        showAlbum(userAlbum);
    }

    @Override
    public void showPhotos(List<UserAlbum.UserAlbumPhoto> list) {
        // A null list leaves the grid empty.
        photos.clear();
        if (list != null) photos.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteError(List<UserAlbum.UserAlbumPhoto> list, int ret, String msg) {
    }

    @Override
    public void onPhotosDeleted(List<UserAlbum.UserAlbumPhoto> list) {
        photos.removeAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int ret, String msg) {
    }

    @Override
    public AlbumCache.AlbumSession getAlbumSession() {
        // The album is always the current user's, so every cache change replaces the grid.
        return this::showAlbum;
    }

    @Override
    public void onRequestFinished() {
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add_photo, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserAlbum.UserAlbumPhoto photo = photos.get(position);
            ImageView image = (ImageView) holder.itemView;
            ImageLoader2.with(image).load(photo.cloudUrl != null ? photo.cloudUrl : photo.localUri).centerCrop().into(image);
            // Every photo in the grid goes to pick, and pick decides whether the tap counts.
            image.setOnClickListener(v -> pick(photo));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
