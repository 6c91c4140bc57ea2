/*
 * A single shared instance holds the user's third-party account data and sends the related fetch,
 * account and upload requests. Each request wraps a ConnectResultCallback built with an event
 * object, and every callback calls postEvent on success and on failure alike, so listeners hear
 * that a request finished either way. Only fetchData stores a result; the other requests leave
 * data untouched, so refresh is needed to read the new account state through getData. All request
 * disposables are added to one CompositeDisposable created on first use.
 */
package com.lorrenia.quasato.connect.presenter;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.callback.ConnectResultCallback;
import com.lorrenia.quasato.connect.event.ConnectEvent;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.user.connect.bean.BaseConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel;
import com.lorrenia.quasato.user.connect.bean.FacebookConnectModel;
import com.lorrenia.quasato.user.connect.bean.GoogleConnectModel;
import com.lorrenia.quasato.user.connect.bean.InstagramConnectModel;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;
import com.lorrenia.quasato.user.connect.bean.TwitterConnectModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class ThirdPartyManager {

	/**
	 * Marked volatile so the double-checked locking in getInstance cannot publish a partly built
	 * instance to another thread.
	 */
	private static volatile ThirdPartyManager instance;
	/**
	 * The last fetched data: null before the first successful fetch and after clearData, while a
	 * failed fetch keeps the previous value.
	 */
	private ThirdPartyDataModel data;
	private CompositeDisposable disposables;

	/**
	 * The API client is taken when the instance is built, so the app component must be ready
	 * before the first getInstance call.
	 */
	private QuasatoApiClient apiClient = QuasaToApplication.getAppComponent().getApiClient();

	private ThirdPartyManager() {

	}

	/**
	 * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
	 * the inner one stops two threads that both saw null from creating two instances.
	 */
	public static ThirdPartyManager getInstance() {
		if (instance == null) {
			synchronized (ThirdPartyManager.class) {
				if (instance == null) {
					instance = new ThirdPartyManager();
				}
			}
		}

		return instance;
	}

	public ThirdPartyDataModel getData() {
		return data;
	}

	public void refresh() {
		// A null token is passed through to fetchThirdPartyData as is.
		fetchData(null);
	}

	public void fetchData(String token) {
		ConnectResultCallback<ThirdPartyDataModel, ConnectEvent.ConnectNoopEvent> callback = new ConnectResultCallback<ThirdPartyDataModel, ConnectEvent.ConnectNoopEvent>
				(new ConnectEvent.ConnectNoopEvent()) {
			@Override
			public void onData(ThirdPartyDataModel thirdPartyModels) {
				saveData(thirdPartyModels);
			}

			private void saveData(ThirdPartyDataModel tpData) {
				// The data is stored before the event is posted, so a receiver that calls getData
				// while handling it sees the new value.
				data = tpData;
				postEvent();
			}

			@Override
			public void onFailure(int errorCode) {
				// Failure posts the same event without changing data.
				postEvent();
			}
		};
		apiClient.fetchThirdPartyData(callback, token);
		addDisposable(callback.getDisposable());
	}

	public void connectAccount(ConnectTypes.SocialPlatform type) {
		ConnectResultCallback<EmptyResponse, ConnectEvent.AccountBindEvent> callback = new ConnectResultCallback<EmptyResponse, ConnectEvent.AccountBindEvent>
				(new ConnectEvent.AccountBindEvent(type)) {
			@Override
			public void onData(EmptyResponse emptyResponse) {
				handleResponse(emptyResponse);
			}

			private void handleResponse(EmptyResponse response) {
				postEvent();
			}

			@Override
			public void onFailure(int errorCode) {
				postEvent();
			}
		};

		apiClient.disconnectThirdPartyAccount(type.getAppName().toLowerCase(Locale.ROOT), callback);
		addDisposable(callback.getDisposable());
	}

	public <T extends BaseConnectModel> void bindSocialAccount(ConnectTypes.SocialPlatform platform, T model) {
		// A null platform returns before any request is made or event is posted.
		if (platform == null) {
			return;
		}
		ConnectResultCallback<EmptyResponse, ConnectEvent.AccountUnbindEvent> callback = new
				ConnectResultCallback<EmptyResponse, ConnectEvent.AccountUnbindEvent>(
				new ConnectEvent.AccountUnbindEvent(platform)) {
			@Override
			public void onData(EmptyResponse emptyResponse) {
				handleResponse(emptyResponse);
			}

			private void handleResponse(EmptyResponse response) {
				postEvent();
			}

			@Override
			public void onFailure(int errorCode) {
				postEvent();
			}
		};

		// The upload method is chosen by the model's runtime type. A model of any other type sends
		// nothing, but the callback's disposable is still added below.
		if (model instanceof FacebookConnectModel) {
			apiClient.uploadFacebookToken((FacebookConnectModel) model, callback);
		} else if (model instanceof TwitterConnectModel) {
			apiClient.uploadTwitterToken((TwitterConnectModel) model, callback);
		} else if (model instanceof GoogleConnectModel) {
			apiClient.uploadGoogleToken((GoogleConnectModel) model, callback);
		} else if (model instanceof InstagramConnectModel) {
			apiClient.uploadInstagramToken((InstagramConnectModel) model, callback);
		} else if (model instanceof ContactsConnectModel) {
			apiClient.uploadPhoneToken((ContactsConnectModel) model, callback);
		}

		addDisposable(callback.getDisposable());
	}

	/**
	 * Uploads the contact data; success and failure both post the callback's event and leave data
	 * unchanged.
	 */
	public void uploadContacts(ContactsDataModel model) {
		ConnectResultCallback<EmptyResponse, ConnectEvent.ConnectCancelEvent> callback = new ConnectResultCallback<EmptyResponse, ConnectEvent.ConnectCancelEvent>(new
				ConnectEvent.ConnectCancelEvent()) {
			@Override
			public void onData(EmptyResponse emptyResponse) {
				handleResponse(emptyResponse);
			}

			private void handleResponse(EmptyResponse response) {
				postEvent();
			}

			@Override
			public void onFailure(int errorCode) {
				postEvent();
			}
		};

		apiClient.uploadContacts(model, callback);
		addDisposable(callback.getDisposable());
	}

	/**
	 * Drops the cached data, so getData returns null until the next successful fetch.
	 */
	public void clearData() {
		data = null;
	}

	private void addDisposable(Disposable disposable) {
		// Created lazily on the first request; the disposables of every request made through this
		// instance are added to it.
		if (disposables == null) {
			disposables = new CompositeDisposable();
		}
		disposables.add(disposable);
	}

}
