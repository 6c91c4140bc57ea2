/*
 * Runs the search screen: it stacks fragments in one container and switches between them as a
 * presenter reports progress. The fragments are either a live song list or hot words and history,
 * then suggestions, then results. The "from" launch extra, kept as fromType, decides which
 * fragments are created, which hint the field shows, which result fragment is built and what Back
 * does. Text from the input field flows through Rx streams into SearchSuggestPresenter, which
 * calls back into the view methods here to show suggestions, results or errors. The fields
 * currentQuery, showingSearchResult, resultItemClicked and resumed are shared across these
 * callbacks. They gate both fragment transactions and the cancel analytics sent on destroy.
 */
package com.lorrenia.quasato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.LogTracker;
import com.lorrenia.framework.log.config.LogConfig;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.LogUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.UrlEncoder;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;
import com.lorrenia.quasato.bean.local.SearchSuggestBean;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.config.ConfigManager2;
import com.lorrenia.quasato.config.PromotionIntentHandler;
import com.lorrenia.quasato.event.ValueHolder;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;
import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.event.MediaLogRecord;
import com.lorrenia.quasato.ktv.fragment.RoomSearchSongFragment;
import com.lorrenia.quasato.ktv.sing.KtvSingLauncher;
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener;
import com.lorrenia.quasato.search.fragment.SearchHotAndHistoryFragment;
import com.lorrenia.quasato.search.fragment.SearchLiveSonglistFragment;
import com.lorrenia.quasato.search.fragment.SearchResultFragment;
import com.lorrenia.quasato.search.fragment.SearchSuggestFragment;
import com.lorrenia.quasato.search.presenter.SearchFriendPresenter;
import com.lorrenia.quasato.search.presenter.SearchSuggestPresenter;
import com.lorrenia.quasato.settings.SearchSuggestContract;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.web.WebPage;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as both the view for SearchSuggestPresenter and the listener that result fragments call
 * when the user picks an artist, user, song or feedback link.
 */
public class SearchActivity extends BaseActivity implements SearchSuggestContract.SearchSuggestView,
		OnSearchFragmentInteractionListener {

	private static final String logTag = SearchActivity.class.getSimpleName();
	@BindView(R.id.delete_iv)
	ImageView deleteIv;
	@BindView(R.id.searchView)
	EditText searchView;
	@BindView(R.id.searchview_container)
	LinearLayout searchViewContainer;


	/**
	 * Created in setupFragments with fromType and used by every lifecycle and callback path, so it
	 * must exist before bindRxEvents and onStart run.
	 */
	private SearchSuggestPresenter searchPresenter;
	/**
	 * Only created when fromType is neither 18 nor 19; in those modes it stays null, and the calls
	 * to it here are null-checked.
	 */
	private SearchFriendPresenter hotHistoryPresenter;
	private SearchSuggestFragment suggestFragment;
	private SearchHotAndHistoryFragment hotHistoryFragment;
	/**
	 * Only created for fromType 18 or 19, where it replaces the hot word and history fragment.
	 */
	private SearchLiveSonglistFragment liveSonglistFragment;
	/**
	 * Set true by dismissKeyboard, which shows the live song list, and false by clearHistory,
	 * which hides it; while false in modes 18 and 19, Back resets the search instead of closing
	 * the screen.
	 */
	private boolean liveSonglistHidden = false;
	/**
	 * Last keyword sent to the presenter; it lets the debounced handler drop repeats and feeds
	 * cancel and feedback tracking.
	 */
	private String currentQuery;
	/**
	 * Set by showHotWordHint; submitting an empty field searches this word with type 1.
	 */
	private String hotWord;
	/**
	 * Read from the intent only when fromType is 1.
	 */
	private TopicModel topic;
	/**
	 * Kept so shouldOpenTopic can confirm the field still shows the topic hint rather than one set
	 * later.
	 */
	private String topicHint;
	/**
	 * Set by performSearch just before it writes text into the field, so the debounced listener
	 * skips that programmatic change once.
	 */
	private boolean ignoreNextTextChange = false;
	private FragmentManager fragmentManager;
	/**
	 * Guards every fragment transaction in the presenter callbacks; it turns false after state is
	 * saved and true again in onResumeFragments.
	 */
	private boolean resumed;
	private boolean stopped;
	private int fromType;
	private String source;
	private String sourcePlayList;
	/**
	 * Stays -1 when the tag_id extra is missing or not a number; it is passed to CollabJoiner.join
	 * when singing.
	 */
	private long postTagId = -1;
	/**
	 * Together with showingSearchResult and currentQuery, this decides whether onDestroy and input
	 * clicks log a cancel-style event; it turns true once a result item is opened.
	 */
	private boolean resultItemClicked = false;
	private boolean showingSearchResult = false;
	/**
	 * Tab name passed to new result fragments and added to tracking maps; setTabName replaces it.
	 */
	private String currentTab = "all";

	/**
	 * Filled by the inject call in onCreate; used to store artists the user opened from results.
	 */
	ConfigManager2 configManager;

	/**
	 * Held so onDestroy can detach the same listener instance it attached.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	/**
	 * The NEW_TASK flag is needed when the context is not an Activity; the open animation is
	 * suppressed for Activity callers unless from is 19.
	 */
	public static void launch(Context context, int from, String sourcePlayList) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("from", from);
		if (!StringUtils.isEmpty(sourcePlayList)) {
			intent.putExtra("source_play_list", sourcePlayList);
		}
		boolean isActivity = context instanceof Activity;
		if (!isActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (isActivity && from != 19) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

    /**
     * Same as launch but without a playlist source, so sourcePlayList is null in the activity.
     */
    public static void launchFromType(Context context, int from) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("from", from);
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity && from != 19) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * The room bean is read back in showSearchResult for fromType 17, 18 and 19; unlike the other
     * launchers, animation is suppressed for every Activity caller.
     */
    public static void launchForRoomSong(Context context, int from, RoomEditSongBean info) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("from", from);
		if (info != null) {
			intent.putExtra("room_edit_song_bean", info);
		}

		boolean isActivity = context instanceof Activity;
		if (!isActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (isActivity) {
			((Activity)context).overridePendingTransition(0, 0);
		}
	}

	/**
	 * The keyword extra is picked up by applyLaunchMode, which fills the field and runs the search
	 * once the view is laid out; the transition is left unchanged.
	 */
	public static void launchWithKeyword(Context context, int from, String keyword) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("search_key_value", keyword);
		boolean isActivity = context instanceof Activity;
		if (!isActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resumed = true;
		fromType = getIntent().getIntExtra("from", 0);
		source = getIntent().getStringExtra("source");
		sourcePlayList = getIntent().getStringExtra("source_play_list");
		// fromType 2 forces the "library" source, overriding any source extra.
		if (fromType == 2) {
			source = "library";
		}
		// A missing extra makes parseLong(null) throw NumberFormatException too, so both missing
		// and malformed values leave postTagId at -1.
		try {
			postTagId = Long.parseLong(getIntent().getStringExtra("tag_id"));
		} catch (NumberFormatException e) {
			Logger.error("mPostWithTagId must be a Long", e);
		}
		PromotionIntentHandler.INSTANCE.handleHashtagIntent(getIntent());
		SearchActivityComponent.builder()
			.appComponent(QuasaToApplication.getAppComponent())
			.build()
			.inject(this);
		setContentView(R.layout.activity_search);
		ButterKnife.bind(this);
		fragmentManager = getSupportFragmentManager();
		setupFragments();
		bindRxEvents();
		trackOpenSearch(fromType);
		applyLaunchMode();
		// Hides the cursor whenever the soft keyboard closes; the shown callback does nothing.
		keyboardListener = KeyboardUtils.attachKeyboardListener(this, new KeyboardUtils.KeyboardHeightListener() {
			@Override
			public void onKeyboardHidden(int keyboardHeight) {
				searchView.setCursorVisible(false);
			}

			@Override
			public void onKeyboardShown(int keyboardHeight) {

			}
		});
	}

	/**
	 * The keyword search is posted so it runs after layout, once the Rx subscriptions exist. Mode
	 * 1 shows the topic hint, and modes 16 and 17 show the party-room hint. Modes 18 and 19 also
	 * make the field unfocusable for 500 ms after launch, so it cannot take focus during that
	 * window.
	 */
	private void applyLaunchMode() {
		String searchKey = getIntent().getStringExtra("search_key_value");
		if (!TextUtils.isEmpty(searchKey)) {
			searchView.post(() -> setSearchText(searchKey));
		}
		switch (fromType) {
			case 1:
				topic = getIntent().getParcelableExtra("home_topic_bean");
				updateTopicHint();
				break;
			case 17:
			case 16:
				searchView.post(() -> showPartyHintOnPost());
				break;
			case 18:
			case 19:
				searchView.post(() -> showPartyHint());
				searchView.setFocusable(false);
				searchView.postDelayed(() -> enableSearchFocus(), 500);
				break;
		}
	}

	/**
	 * Writes the text, then runs it through doSearch, so it is tracked and searched as a
	 * search-button submit with source 7.
	 */
	private void setSearchText(String text) {
		searchView.setText(text);
		doSearch(text);
	}

	private void showPartyHintOnPost() {
		searchView.setHint(R.string.party_room_search_tip);
	}

	private void showPartyHint() {
		searchView.setHint(R.string.party_room_search_tip);
	}

	/**
	 * Runs 500 ms after launch in modes 18 and 19; the null check covers the case where the view
	 * is gone by then.
	 */
	private void enableSearchFocus() {
		if (searchView != null) {
			searchView.setFocusable(true);
			searchView.setFocusableInTouchMode(true);
		}
	}

	/**
	 * With a topic named "X", the hint becomes the suffix string formatted with "X", and topicHint
	 * is remembered; without a named topic, the generic hint is shown and topicHint is not
	 * updated.
	 */
	private void updateTopicHint() {
		if (topic != null && !TextUtils.isEmpty(topic.name)) {
			topicHint = ResourceUtils.getString(R.string.search_hot_world_suffix2, topic.name);
			searchView.setHint(topicHint);
		} else {
			searchView.setHint(ResourceUtils.getString(R.string.search_input_hint_new_msg));
		}
	}

	/**
	 * Maps fromType to a source label for the open_search event; unlisted modes such as 16 to 19
	 * log a null source.
	 */
	private void trackOpenSearch(int fromType) {
		String source = null;
		switch (fromType) {
			case 1:
				source = "home";
				break;
			case 14:
				source = "song_offline";
				break;
			case 2:
				source = "library";
				break;
			case 3:
				source = "find_friend";
				break;
			case 4:
				source = "playlist";
				break;
			case 5:
				source = "artist";
				break;
			case 6:
				source = "new";
				break;
			case 7:
				source = "top_hits";
				break;
			case 8:
				source = "playlist_songs";
				break;
			case 9:
				source = "singer_songs";
				break;
			case 10:
				source = "sorted_artists";
				break;
			default:
				break;
		}
		com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "open_search", source);
	}

	@OnClick
	public void goBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		try {
			KeyboardUtils.hideKeyboard(this);
			if ((fromType == 18 ||
					fromType == 19) &&
					!liveSonglistHidden) {
				searchPresenter.resetSearchState();
			} else {
				com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "cancel_search");
				LogTracker.getInstance().track("search", "cancel_search", null, null);
				super.onBackPressed();
			}
		} catch (Exception e) {
			Logger.error("onBackPressed error", e);
		}
	}

	@Override
	public void setPresenter(SearchSuggestContract.SearchSuggestPresenter presenter) {
		attachPresenter(presenter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		resumed = false;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		resumed = true;
	}

	/**
	 * Adds the base fragment, either the live song list or hot words and history, and then the
	 * suggestion fragment into the same container in one commit. Because the suggestion fragment
	 * is added last, it sits on top. commitAllowingStateLoss avoids a crash if state was already
	 * saved.
	 */
	private void setupFragments() {
		searchPresenter = new SearchSuggestPresenter(this, fromType);
		suggestFragment = SearchSuggestFragment.newInstance(1);
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (fromType == 18 ||
				fromType == 19) {
			liveSonglistFragment = SearchLiveSonglistFragment.newInstance(fromType);
			// Adds only a fragment that exists and is not yet attached, so nothing is added twice
			// to the container.
			if (liveSonglistFragment != null && !liveSonglistFragment.isAdded()) {
				transaction.add(R.id.activity_fragment_content, liveSonglistFragment);
			}
		} else {
			hotHistoryFragment = SearchHotAndHistoryFragment.newInstance();
			hotHistoryPresenter = new SearchFriendPresenter(hotHistoryFragment, fromType);
			// The hot and history fragment gets its presenter and source before it is added, so
			// they are ready when the fragment starts.
			hotHistoryFragment.bindPresenter(hotHistoryPresenter);
			hotHistoryFragment.setSource(source);
			if (hotHistoryFragment != null && !hotHistoryFragment.isAdded()) {
				transaction.add(R.id.activity_fragment_content, hotHistoryFragment);
			}
		}

		transaction.add(R.id.activity_fragment_content, suggestFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Every subscription goes through addDisposable. There are two text-change streams: a
	 * debounced one that drives searches and an immediate one that toggles the clear icon. The two
	 * RxBus subscriptions reopen the keyboard on a ValueHolder event and close the screen on any
	 * MediaLogRecord event.
	 */
	private void bindRxEvents() {
		addDisposable(RxTextView.editorActionEvents(searchView)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(editorEvent -> onEditorAction(editorEvent)));

		// Debounce delay in milliseconds, read from remote config under search_instant_delay.
		long debounceTime = RemoteConfigManager.INSTANCE.getConfig().getLong("search_instant_delay");
		addDisposable(RxTextView.textChangeEvents(searchView)
			.skip(1L)
			.debounce(debounceTime, TimeUnit.MILLISECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(debounceEvent -> onTextChangedDebounced(debounceEvent)));

		addDisposable(RxTextView.textChangeEvents(searchView)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(clearEvent -> onTextChangedForClear(clearEvent)));

		addDisposable(RxView.clicks(deleteIv)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(clickEvent -> onClearClicked(clickEvent)));

		addDisposable(RxView.clicks(searchView)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(clickEvent -> onSearchViewClicked(clickEvent)));

        addDisposable(RxBus.getInstance()
                .toObservable(ValueHolder.class)
                .subscribe(logEvent -> onLiveSearchSongEvent(logEvent))
        );

        addDisposable(RxBus.getInstance()
                .toObservable(MediaLogRecord.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaEvent -> onFinishEvent(mediaEvent))
        );
    }

	/**
	 * Every editor action hides the cursor and keyboard, but only IME_ACTION_SEARCH searches. An
	 * empty submit while the topic hint is showing opens the topic and records it in history
	 * instead of searching.
	 */
	private void onEditorAction(TextViewEditorActionEvent editorEvent) throws Exception {
		searchView.setCursorVisible(false);
		KeyboardUtils.hideKeyboard(this);
		String key = editorEvent.view().getText().toString();
		if (editorEvent.actionId() == EditorInfo.IME_ACTION_SEARCH) {
			if (!shouldOpenTopic(key)) {
				doSearch(key);
			} else {
				saveTopicHistory();
			}
		}
	}

	/**
	 * Consumes the ignore flag once, then handles the text. Empty text clears currentQuery and
	 * either resets the search (modes 18 and 19) or clears suggestions. Non-empty text is sent
	 * only when it differs from currentQuery; for example, typing "ab" right after a search for
	 * "ab" sends nothing.
	 */
	private void onTextChangedDebounced(TextViewTextChangeEvent event) throws Exception {
		if (ignoreNextTextChange) {
			ignoreNextTextChange = false;
			return;
		}
		String keyword = event.text().toString();
		if (keyword.length() == 0) {
			currentQuery = null;
			if (fromType == 18 || fromType == 19) {
				searchPresenter.resetSearchState();
			} else {
				searchPresenter.clearSuggestions();
			}
		} else if (currentQuery == null || !TextUtils.equals(currentQuery, keyword)) {
			currentQuery = keyword;
			searchPresenter.search(keyword);
		}
	}

	/**
	 * Runs on every keystroke without debounce; the cursor always shows, and the clear icon shows
	 * only while the field has text.
	 */
	private void onTextChangedForClear(TextViewTextChangeEvent event) throws Exception {
		String keyword = event.text().toString();
		if (keyword.length() != 0) {
			searchView.setCursorVisible(true);
			deleteIv.setVisibility(View.VISIBLE);
		} else {
			searchView.setCursorVisible(true);
			deleteIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing the text also feeds the debounced empty-text path. Party modes 16 to 19 get the
	 * party hint back, while other modes recompute the topic hint. The keyboard is then reopened
	 * for new input.
	 */
	private void onClearClicked(Object clickEvent) throws Exception {
		searchView.setText("");
		if (fromType == 17 ||
				fromType == 16 ||
				fromType == 18 ||
				fromType == 19) {
			searchView.post(() -> resetHintToDefault());
		} else {
			updateTopicHint();
		}
		searchView.setCursorVisible(true);
		KeyboardUtils.showKeyboard(searchView);
	}


	private void resetHintToDefault() {
		searchView.setHint(R.string.party_room_search_tip);
	}

	/**
	 * Logs a search_input event only while results are showing, no result item has been opened and
	 * the query is non-empty.
	 */
	private void onSearchViewClicked(Object clickEvent) throws Exception {
		searchView.setCursorVisible(true);
		if (showingSearchResult && !resultItemClicked && !TextUtils.isEmpty(currentQuery)) {
			Map<String, Object> eventData = new HashMap<>();
			eventData.put("tab", currentTab);
			LogTracker.getInstance().track("search_result", "search_input", null, eventData);
		}
	}

	/**
	 * A value of 2 reopens the keyboard on the field; any other value is only logged.
	 */
	private void onLiveSearchSongEvent(ValueHolder logEvent) throws Exception {
		LogUtils.log(logTag, "LiveSearchSongEvent");
		if (logEvent.getValue() == 2) {
			KeyboardUtils.showKeyboard(searchView);
		}
	}

	/**
	 * Any MediaLogRecord on the bus closes this screen, whatever its contents.
	 */
	private void onFinishEvent(MediaLogRecord logEvent) throws Exception {
		finish();
	}

	/**
	 * Returns true only when the field is empty and a topic with a name and id exists. The hint
	 * must also still equal topicHint, ignoring case; a later hot-word hint replaces it and
	 * disables this path. When true, it opens the topic's actionUrl.
	 */
	private boolean shouldOpenTopic(String key) {
		if (TextUtils.isEmpty(key) && topic != null && !TextUtils.isEmpty(topic.name) &&
				searchView.getHint().toString().equalsIgnoreCase(topicHint) && !TextUtils.isEmpty(topic.topicId)) {
			UrlRouter.INSTANCE.openUrl(this, topic.actionUrl);
			return true;
		}
		return false;
	}

	/**
	 * One special keyword opens the developer page and returns early, skipping keyboard hiding and
	 * the click log. An empty field with a known hot word searches that word with type 1 directly
	 * through the presenter, so the field text stays empty. Any other input, including an empty
	 * field without a hot word, is tracked and passed to performSearch with source 7.
	 */
	private void doSearch(String key) {
		if (key != null && "stmk://developPage".equalsIgnoreCase(key.trim())) {
			AppRouter.jumpToDevelopActivity(this);
			return;
		} else {
			if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(hotWord)) {
				com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_bar_hot_word", hotWord);
				searchPresenter.searchWithType(hotWord, 1);
			} else {
				Map<String, Object> map = new androidx.collection.ArrayMap<>();
				map.put("keyword", key);
				LogTracker.getInstance().track("search","search_btn",source,map);
				performSearch(key, 7);
			}
		}
		hideKeyboard();
		com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_key");

	}

	/**
	 * Hides the keyboard through the field's window token, leaving focus as it is.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		searchPresenter.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API level 28 and up, focus is requested again on each resume.
		if (Build.VERSION.SDK_INT >=28) {
			searchView.requestFocus();
		}
	}

	@Override
	protected void onStop() {
		stopped = true;
		searchPresenter.onDestroy();
		if (hotHistoryPresenter != null) {
			hotHistoryPresenter.onDestroy();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (showingSearchResult && !resultItemClicked && !TextUtils.isEmpty(currentQuery)) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_search_result_cancel", currentQuery);
			Map<String, Object> map = new androidx.collection.ArrayMap<>();
			map.put("keyword", currentQuery);
			LogTracker.getInstance().track("search","show_search_result_cancel",null,map);
			map.put("tab",currentTab);
			LogTracker.getInstance().track("search_result","search_cancel",null,map);
		}
		if (keyboardListener != null) {
			KeyboardUtils.detachKeyboardListener(this, keyboardListener);
			keyboardListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		if (fromType != 19) {
			overridePendingTransition(0, 0);
		}
		searchPresenter.releaseAds();
	}

	@Override
	public void showSuggestions(List<SearchSuggestBean> data, String key) {
		if (resumed && !isActivityDestroyed()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (suggestFragment != null) {
				transaction.show(suggestFragment);
				transaction.commitAllowingStateLoss();
			}
			suggestFragment.setSuggestions(data, key);
			com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "show_search_suggest");
			if (data == null || data.size() == 0) {
				com.lorrenia.quasato.analytics.EventLogger.getInstance(this).logEvent("search", "search_suggest_fail", key);
				Map<String, Object> map = new HashMap<>();
				map.put("keyword",key);
				LogTracker.getInstance().track("search","search_suggest_fail",null,map);
			}
		}
	}

	@Override
	public void showLoading() {
		if (resumed && !isActivityDestroyed()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(suggestFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void hideLoading() {
		if (hotHistoryFragment != null && resumed && !isActivityDestroyed()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (hotHistoryFragment != null) {
				transaction.show(hotHistoryFragment);
				transaction.commitAllowingStateLoss();
			}
			hotHistoryPresenter.onStart();
		}
	}

	@Override
	public void showEmpty() {
		if (hotHistoryFragment != null && resumed && !isActivityDestroyed()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(hotHistoryFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void showSearchResult(String key, int type) {
		if (resumed && !isActivityDestroyed()) {
			currentQuery = key;
			showingSearchResult = true;
			Fragment resultFragment;
			if (fromType == 1) {
				resultFragment = SearchResultFragment.newInstance(key, type, currentTab, 5);
			} else if (fromType == 3) {
				resultFragment = SearchResultFragment.newInstance(key, type, "people", 1);
			} else if (fromType == 16) {
				resultFragment = SearchResultFragment.newInstance(key, type, "all", 2);
			} else if (fromType == 17) {
				RoomEditSongBean data = getIntent().getParcelableExtra("room_edit_song_bean");
				resultFragment = RoomSearchSongFragment.newInstance(key, type, data,  3);
			} else if (fromType == 18 || fromType == 19) {
				RoomEditSongBean data = getIntent().getParcelableExtra("room_edit_song_bean");
				resultFragment = RoomSearchSongFragment.newInstance(key, type, data,  4);
			} else {
				resultFragment = SearchResultFragment.newInstance(key, type, currentTab, 1);
			}

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (resultFragment != null && !resultFragment.isAdded()) {
				transaction.add(R.id.activity_fragment_content, resultFragment, "SearchResultFragment");
				transaction.commitAllowingStateLoss();
			}
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_search_result");
		}
	}

	@Override
	public void showError() {
		if (resumed && !isActivityDestroyed()) {
			Fragment resultFragment = fragmentManager.findFragmentByTag("SearchResultFragment");
			if(resultFragment != null && resultFragment.isAdded()) {
			    FragmentTransaction transaction = fragmentManager.beginTransaction();
			    transaction.remove(resultFragment);
			    transaction.commitAllowingStateLoss();
            }
			showingSearchResult = false;
			resultItemClicked = false;
		}
	}

	@Override
	public void dismissKeyboard() {
		if (liveSonglistFragment != null) {
			liveSonglistHidden = true;
			if (resumed && !isActivityDestroyed()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (liveSonglistFragment != null) {
					transaction.show(liveSonglistFragment);
					transaction.commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void clearHistory() {
		if (liveSonglistFragment != null) {
			liveSonglistHidden = false;
			if (resumed && !isActivityDestroyed()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.hide(liveSonglistFragment);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void performSearch(String tag, int source) {
		LogConfig.lastUploadTime = System.currentTimeMillis();
		searchView.setCursorVisible(false);
		Log.i(logTag, "goSearch: " + tag + " source: " + source);
		logSearch(tag, source);
		ignoreNextTextChange = true;
		currentQuery = tag;
		searchView.setText(tag);
		searchView.setSelection(tag.length());
		searchPresenter.searchWithType(tag, source);
		hideKeyboard();
		if(source == 6) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_suggest_word");
		}
	}

	@Override
	public void onArtistClicked(SearchArtist model) {
		if (fromType == 16
				|| fromType == 18
				|| fromType == 19) {
			ProfileNavigator.openArtistDetail(this, model.name, model.id, fromType);
		} else {
			configManager.addRecommendArtist(new RecommendArtistBean(model.id, model.profileImage, model.name));
			int recordType = model.isRecommend() ?
					3 : 9;
			if (model.isWithSuggest()) {
				recordType |= 4;
			}
			RecorderFacade.initRecorderPage("search:artist_detail", "search", -1);
			ProfileNavigator.openArtistDetail(this, model.name, model.id, recordType);
			resultItemClicked = true;
		}
	}

	@Override
	public void onArtistResultTracked(SearchArtist model) {
		if (fromType == 16) return;
		RecorderFacade.initRecorderPage("search_result", "search", -1);
		LogRecordBean bean = new LogRecordBean(getPageName(), getPageSource(), 0);
		ProfileNavigator.openProfile(this, model.id, bean);
		resultItemClicked = true;
	}

	@Override
	public void onUserClicked(SearchUser model) {
		if (fromType == 16) return;
		RecorderFacade.initRecorderPage("search_result", "search", -1);
		LogRecordBean bean = new LogRecordBean(getPageName(), getPageSource(), 0);
		ProfileNavigator.openProfile(this, model.getId(), bean);
		resultItemClicked = true;
	}

	@Override
	public void onSongClicked(SearchSong model) {
		if (fromType == 16) return;
		resultItemClicked = true;
		trackSongDetail(model);
		ProfileNavigator.openSongDetail(this, model.title, model.id, 0, null, sourcePlayList);
	}

	@Override
	public void onSongSing(SearchSong model) {
		trackSongSing(model);
		if (fromType == 16) {
			KtvSingLauncher.start(this, model, model.getIndex(), new LogRecordBean("search_result", "", -1));
			return;
		}
		RecorderFacade.initRecorderPage(getPageName(), getPageSource(), model.getIndex());
		Recordings recordings = new Recordings();
		recordings.song = model;
		CollabJoiner.join(this, recordings, postTagId, model.getIndex(), this, null, null, false, false,
			new LogBypassBean(model.rInfo, getPageName(), String.valueOf(model.getIndex())));
		LogManager.INSTANCE.uploadLogAsync();

	}

	@Override
	public void onFeedbackClicked() {
		String encodeKey = UrlEncoder.encode(currentQuery == null ? "" : currentQuery);
		String url = "https://m.karaoke-app.example/v/search-song/feedback?keyword=" + encodeKey;
		LogTracker.getInstance().track("search_result", "search_feedback", null, CollectionUtils.mapOf("keyword", encodeKey));
		WebPage.start(this, url);
	}

	@Override
	public void showHotWordHint(String hint) {
		if (searchView != null) {
			hotWord = hint;
			searchView.setHint(hint);
		}
	}

	/**
	 * The new tab feeds result fragments built later, cancel tracking and input-click tracking.
	 */
	public void setTabName(String tab) {
		this.currentTab = tab;
	}

	@Override
	public boolean isSuggestEmpty() {
		return showingSearchResult;
	}

	public void attachPresenter(SearchSuggestContract.SearchSuggestPresenter presenter) {
	}

	/**
	 * Logs a song_detail success plus one extra event each for the recommend and suggest-word
	 * flags, then sets the recorder page to the result screen.
	 */
	private void trackSongDetail(SearchSong model) {
		Map<String, Object> map = new androidx.collection.ArrayMap<>();
		map.put("song_id", model.id);
		map.put("p_page", model.getPage());
		map.put("pos", model.getPos());
		map.put("tab", this.currentTab);
		com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success", "song_detail");

		if (model.isRecommend()) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_recommend");
		}
		if (model.isWithSuggest()) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_suggest_word");
		}
		RecorderFacade.initRecorderPage("search_result", "search", -1);
	}

	/**
	 * Recommended songs log the recommend event; all others log search_song_success_new to both
	 * trackers. The suggest-word event is independent of either branch.
	 */
	private void trackSongSing(SearchSong model) {
		com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success", "song_sing");

		if (model.isRecommend()) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_recommend");
		} else {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_new", "sing");
			Map<String, Object> map = new androidx.collection.ArrayMap<>();
			map.put("label", "sing");
			LogTracker.getInstance().track("search_result","search_song_success_new", null, map);
		}
		if (model.isWithSuggest()) {
			com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "search_song_success_with_suggest_word");
		}
	}

	@Override
	public String getPageName() {
		return "search_result";
	}

	public String getPageSource() {
		return "search";
	}

	/**
	 * Only called after shouldOpenTopic returned true, which ensures topic is set. Type 2 and the
	 * actionUrl mark the entry as a topic link.
	 */
	private void saveTopicHistory() {
		SearchHistoryBean bean = new SearchHistoryBean(ResourceUtils.getString(R.string.topic_template, topic.name),
			System.currentTimeMillis());
		bean.type = 2;
		bean.actionUrl = topic.actionUrl;
		hotHistoryPresenter.saveHistoryItem(bean);
	}

	/**
	 * Converts the numeric source into a label such as 7 to "search_btn". Unmapped sources, such
	 * as 1 or 6, send an empty label.
	 */
	private void logSearch(String key, int source) {
		Map<String, Object> params = new HashMap<>();
		params.put("keyword", key);
		params.put("search_key",key + "_" + LogConfig.lastUploadTime);
		StringBuilder builder = new StringBuilder();
		switch (source) {
			case 2:
				builder.append("hot_search");
				break;
			case 3:
				builder.append("search_history");
				break;
			case 12:
				builder.append("search_suggest_normal");
				break;
			case 4:
				builder.append("search_suggest_all");
				break;
			case 10:
				builder.append("search_suggest_people");
				break;
			case 8:
				builder.append("search_suggest_songs");
				break;
			case 9:
				builder.append("search_suggest_artists");
				break;
			case 11:
				builder.append("search_suggest_topic");
				break;
			case 7:
				builder.append("search_btn");
				break;
			default:
				break;
		}
        LogTracker.getInstance().track("search","search",builder.toString(),params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View currentFocusView = getCurrentFocus();
			if (currentFocusView != null && DeviceUtils.isTouchOutside(currentFocusView, event)) {
				KeyboardUtils.hideKeyboard(this);
				if (searchView != null) searchView.setCursorVisible(false);
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
