/*
 * Shows a user's album photos in a 3-column grid built from one photos list, which the inner
 * PhotoAdapter reads directly. onCreate decides from the launch extras whether this is the current
 * user's album, and only then allows editing. For that album it loads the cached copy first, then
 * the server's, and fetches further pages as the grid is scrolled to its end. Another user's album
 * is loaded once by id. The AlbumPresenter reports back through the View2 callbacks, and each
 * change to photos is followed by notifyDataSetChanged.
 */
package com.lorrenia.quasato.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.photoalbum.MimeType;
import com.lorrenia.photoalbum.PhotoAlbum;
import com.lorrenia.photoalbum.PhotoAlbumHelper;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.album.AlbumPresenter;
import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.album.contract.AlbumContract;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A user's photo album in a grid. The current user's album comes from AlbumCache (and follows its
 * changes, photos still uploading first); another user's album is loaded by id. Opened editable on
 * the user's own album, it adds photos picked in the PhotoAlbum picker and deletes a photo on a long
 * press. A tap opens the photo in the picture viewer.
 */
public class AlbumActivity extends BaseActivity implements AlbumContract.View2<AlbumContract.Presenter> {

    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_EDITABLE = "editable";
    /**
     * Matched in onActivityResult so that results from other requests are ignored.
     */
    private static final int REQUEST_PICK_PHOTOS = 1001;
    /**
     * The most photos one pick can return.
     */
    private static final int MAX_PICK = 9;

    private AlbumContract.Presenter presenter;
    private boolean ownAlbum;
    private boolean editable;
    /**
     * Set by each page result and cleared before a further page is asked for, so only one
     * load-more request runs at a time.
     */
    private boolean hasMore;
    private final List<UserAlbum.UserAlbumPhoto> photos = new ArrayList<>();
    private final PhotoAdapter adapter = new PhotoAdapter();

    /**
     * A null context does nothing. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
     * to start one.
     */
    public static void launch(Context context, String userId, boolean editable) {
        if (context == null) return;
        Intent intent = new Intent(context, AlbumActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_EDITABLE, editable);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        String currentUserId = UserManager.getCurrentUserId();
        // A null or empty userId means the current user's album, as does an id equal to the
        // current user's.
        ownAlbum = TextUtils.isEmpty(userId) || TextUtils.equals(userId, currentUserId);
        // The editable extra counts only on the user's own album. Launching with editable true for
        // another user's id still gives a read-only grid.
        editable = ownAlbum && getIntent().getBooleanExtra(EXTRA_EDITABLE, false);

        setContentView(R.layout.activity_album);
        View addView = findViewById(R.id.tv_album_add);
        addView.setVisibility(editable ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(v -> pickPhotos());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The presenter registers getAlbumSession() as it is built, so ownAlbum is set before.
        setPresenter(new AlbumPresenter(this));
        if (ownAlbum) {
            // Pages further than the first exist only for the user's own album (its cursor).
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    // Triggers only while scrolling down and once the last visible cell reaches
                    // the last photo. For example, with 30 photos, a last visible position of 29
                    // asks for more.
                    if (hasMore && dy > 0 && layoutManager.findLastVisibleItemPosition() >= photos.size() - 1) {
                        // Cleared first so the scroll events that follow don't repeat the request
                        // before showAlbumMore sets the flag again.
                        hasMore = false;
                        presenter.loadMorePhotos();
                    }
                }
            });
            // The cached album shows at once, and the server's album replaces it when it arrives.
            presenter.loadCachedAlbum();
            presenter.loadUserAlbum();
        } else {
            // No scroll listener is added here, so only this first result is shown.
            presenter.loadAlbumById(userId);
        }
    }

    private void pickPhotos() {
        // Allows JPEG, PNG and WEBP files, numbers the selection, and returns the result through
        // onActivityResult under REQUEST_PICK_PHOTOS.
        PhotoAlbum.from(this)
                .mimeTypes(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.WEBP))
                .countable(true)
                .maxSelectable(MAX_PICK)
                .spanCount(3)
                .requestCode(REQUEST_PICK_PHOTOS)
                .listeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result with no data.
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != RESULT_OK || data == null) return;
        // Each picked path becomes a file Uri and is added in the order the picker returned it.
        for (String path : PhotoAlbumHelper.getPathList(data.getExtras())) {
            // Null when offline: the presenter tells the user, and the rest would fail the same way.
            if (presenter.addPhoto(Uri.fromFile(new File(path))) == null) break;
        }
    }

    private void confirmDelete(UserAlbum.UserAlbumPhoto photo) {
        // Cancel only closes the dialog. The photo leaves the grid only when onPhotosDeleted
        // reports it.
        new AlertDialog.Builder(this)
                .setMessage(R.string.album_delete_photo_confirm)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) ->
                        presenter.deletePhotos(Collections.singletonList(photo)))
                .show();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the activity is torn down.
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
        // A null album or photo list leaves an empty grid.
        if (userAlbum != null && userAlbum.photos != null) photos.addAll(userAlbum.photos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public <T> void showAlbumPage(UserAlbum album, int totalNum, boolean hasMore) {
        // A first page replaces the whole list and records whether more pages follow.
        this.hasMore = hasMore;
        showAlbum(album);
    }

    @Override
    public void showAlbumMore(UserAlbum userAlbum, boolean hasMore) {
        this.hasMore = hasMore;
        // hasMore is recorded even when the page brings no photos.
        if (userAlbum == null || userAlbum.photos == null) return;
        photos.addAll(userAlbum.photos);
        adapter.notifyDataSetChanged();
    }

    /** Photos whose deletion did not reach the server: they stay. */
    @Override
    public void showPhotos(List<UserAlbum.UserAlbumPhoto> list) {
        ToastUtilsKt.showToastResId(R.string.network_error_tips);
    }

    @Override
    public void onDeleteError(List<UserAlbum.UserAlbumPhoto> list, int ret, String msg) {
        ToastUtilsKt.showToastResId(R.string.album_delete_photo_failed);
    }

    @Override
    public void onPhotosDeleted(List<UserAlbum.UserAlbumPhoto> list) {
        // removeAll matches photos through UserAlbumPhoto's equals.
        photos.removeAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Errors are not shown here.
     */
    @Override
    public void onError(int ret, String msg) {
    }

    /**
     * For the user's own album, each cache change goes to showAlbum and replaces the whole grid,
     * while hasMore keeps its last value.
     */
    @Override
    public AlbumCache.AlbumSession getAlbumSession() {
        // Another user's album is not the cache's: its changes must not replace it.
        return ownAlbum ? this::showAlbum : null;
    }

    @Override
    public void onRequestFinished() {
    }

    /**
     * Holds no copy of its own and reads the activity's photos list directly.
     */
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
            // The cloud URL is used when it is set; otherwise the local uri is shown.
            ImageLoader2.with(image).load(photo.cloudUrl != null ? photo.cloudUrl : photo.localUri).centerCrop().into(image);
            // The viewer gets a copy of the list, so later changes to photos don't change what it
            // pages through.
            image.setOnClickListener(v -> ProfileNavigator.openAlbumPhoto(AlbumActivity.this, new ArrayList<>(photos), photo));
            if (editable) {
                image.setOnLongClickListener(v -> {
                    confirmDelete(photo);
                    return true;
                });
            } else {
                // Cleared so that a non-editable grid never offers deletion on a long press.
                image.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
