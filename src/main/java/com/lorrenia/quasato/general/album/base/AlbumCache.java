package com.lorrenia.quasato.general.album.base;

import android.net.Uri;
import android.util.Base64;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.PhotoCreateRequest;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The current user's photo album as this process knows it: the server's photos with the photos
 * taken here in front of them while they upload. Registered sessions are told every change.
 */
public class AlbumCache {

    /**
     * A screen that shows the album and follows its changes.
     */
    public interface AlbumSession {
        void onAlbumChanged(UserAlbum album);
    }

    private static final AlbumCache INSTANCE = new AlbumCache();

    private final List<UserAlbum.UserAlbumPhoto> photos = new ArrayList<>();
    private final CopyOnWriteArraySet<AlbumSession> sessions = new CopyOnWriteArraySet<>();
    private int totalNum;

    public static AlbumCache getInstance() {
        return INSTANCE;
    }

    public void registerSession(AlbumSession session) {
        if (session != null) {
            sessions.add(session);
        }
    }

    public void unregisterSession(AlbumSession session) {
        if (session != null) {
            sessions.remove(session);
        }
    }

    private void notifySessions() {
        UserAlbum album = getAlbum();
        for (AlbumSession session : sessions) {
            session.onAlbumChanged(album);
        }
    }

    /**
     * A copy of the cached album (never null; empty before the first load).
     */
    public synchronized UserAlbum getAlbum() {
        UserAlbum album = new UserAlbum();
        album.totalNum = totalNum;
        album.photos = new ArrayList<>(photos);
        return album;
    }

    public UserAlbum getUserAlbum() {
        return getAlbum();
    }

    public synchronized int getTotalNum() {
        return totalNum;
    }

    /**
     * Takes the album's first page from the server: its photos replace the cached ones, behind the
     * photos that are still uploading.
     */
    public UserAlbum mergeAlbum(UserAlbum page) {
        synchronized (this) {
            List<UserAlbum.UserAlbumPhoto> uploading = new ArrayList<>();
            for (UserAlbum.UserAlbumPhoto photo : photos) {
                if (photo.photoId < 0) {
                    uploading.add(photo);
                }
            }
            photos.clear();
            photos.addAll(uploading);
            if (page.photos != null) {
                for (UserAlbum.UserAlbumPhoto photo : page.photos) {
                    if (!photos.contains(photo)) {
                        photos.add(photo);
                    }
                }
            }
            totalNum = page.totalNum + uploading.size();
        }
        notifySessions();
        return getAlbum();
    }

    /**
     * Adds a further page; gives back the photos of it that were not cached yet.
     */
    public synchronized List<UserAlbum.UserAlbumPhoto> appendPhotos(List<UserAlbum.UserAlbumPhoto> page) {
        List<UserAlbum.UserAlbumPhoto> added = new ArrayList<>();
        if (page != null) {
            for (UserAlbum.UserAlbumPhoto photo : page) {
                if (!photos.contains(photo)) {
                    photos.add(photo);
                    added.add(photo);
                }
            }
        }
        return added;
    }

    /**
     * Shows the given photos as the album (null: none).
     */
    public void updatePhotos(List<UserAlbum.UserAlbumPhoto> list) {
        synchronized (this) {
            photos.clear();
            if (list != null) {
                photos.addAll(list);
            }
        }
        notifySessions();
    }

    public void removePhotos(List<UserAlbum.UserAlbumPhoto> removed) {
        synchronized (this) {
            for (UserAlbum.UserAlbumPhoto photo : removed) {
                if (photos.remove(photo)) {
                    totalNum = Math.max(0, totalNum - 1);
                }
            }
        }
        notifySessions();
    }

    /**
     * A new photo from a local image, first in the album until its upload is done.
     */
    public UserAlbum.UserAlbumPhoto createPhoto(Uri localUri) {
        UserAlbum.UserAlbumPhoto photo = new UserAlbum.UserAlbumPhoto();
        photo.localUri = localUri.toString();
        synchronized (this) {
            photos.add(0, photo);
            totalNum++;
        }
        notifySessions();
        return photo;
    }

    /**
     * Sends the photo's image to the album; on success the photo gets its server id and address.
     * A failed upload leaves it local.
     */
    public void uploadPhoto(UserAlbum.UserAlbumPhoto photo) {
        io.reactivex.Observable.fromCallable(() -> new PhotoCreateRequest(readBase64(photo.localUri), "image/jpeg"))
                .flatMap(request -> QuasaToApplication.getAppComponent().getApiClient().getApiService()
                        .photoCreate(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(created -> {
                    synchronized (this) {
                        photo.photoId = created.photoId;
                        photo.cloudUrl = created.url;
                    }
                    notifySessions();
                }, error -> Logger.error("album photo upload failed", error));
    }

    private static String readBase64(String uri) throws IOException {
        try (InputStream in = App.INSTANCE.getContentResolver().openInputStream(Uri.parse(uri))) {
            if (in == null) {
                throw new IOException("can't open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    /**
     * Forgets the album (on logout).
     */
    public void clear() {
        synchronized (this) {
            photos.clear();
            totalNum = 0;
        }
        notifySessions();
    }
}
