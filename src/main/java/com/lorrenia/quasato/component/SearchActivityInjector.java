/*
 * Lists the objects SearchActivityComponent can fill in: the search activity and eight search
 * presenters.
 */
package com.lorrenia.quasato.component;

import com.lorrenia.quasato.activity.SearchActivity;
import com.lorrenia.quasato.search.presenter.SearchAllPresenter2;
import com.lorrenia.quasato.search.presenter.SearchArtistPresenter;
import com.lorrenia.quasato.search.presenter.SearchFriendPresenter;
import com.lorrenia.quasato.search.presenter.SearchSongPresenter;
import com.lorrenia.quasato.search.presenter.SearchSuggestPresenter;
import com.lorrenia.quasato.search.presenter.SearchTagPresenter;
import com.lorrenia.quasato.search.presenter.SearchTopicPresenter;
import com.lorrenia.quasato.search.presenter.SearchUserPresenter;

/**
 * One overload per type, resolved at compile time from the argument's declared type;
 * SearchActivityComponent maps each to its own MembersInjector, and a bare null argument would not
 * compile because it matches every overload.
 */
public interface SearchActivityInjector {
  void inject(SearchActivity searchActivity);
  void inject(SearchArtistPresenter searchArtistPresenter);
  void inject(SearchFriendPresenter searchPresenter);
  void inject(SearchSuggestPresenter searchSuggestPresenter);
  void inject(SearchAllPresenter2 searchAllPresenter);
  void inject(SearchUserPresenter searchUserPresenter);
  void inject(SearchSongPresenter searchSongPresenter);
  void inject(SearchTagPresenter searchTagPresenter);
  void inject(SearchTopicPresenter searchTopicPresenter);
}
