package com.lorrenia.quasato.ktv.contract;

/**
 * Song search for a party room: the page that shows the results, and the presenter that searches
 * and adds or removes a song of the room.
 */
public interface KtvSearchContract {

    interface KtvSearchView<T> {
        void showLoading();

        void hideLoading();

        void showError();

        void showNetworkError();

        void showSuggest(String suggest);

        void showSongs(T songs);

        void showRecSongs(T songs);

        void setHasMore(boolean hasMore);

        void updateSongState(String songId, boolean added);
    }

    interface KtvSearchPresenterContract {
        void start();

        void stop();

        void search(String keyword);

        void loadMore();

        void updateRoomSong(boolean needDelete, long roomId, String songId);
    }
}
