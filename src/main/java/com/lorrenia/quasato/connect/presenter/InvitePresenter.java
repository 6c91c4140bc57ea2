/*
 * Drives the invite screen for one selected platform: it keeps friends already on the service in
 * insideData and people who can be invited in inviteData, fetches both, and forwards the user's
 * selection to a platform provider. onAccountSelected must come first, because it builds both
 * lists and creates the provider the invite calls use; before it, insideData and inviteData are
 * null. Server pages arrive through ApiSubscriber callbacks whose disposables are tracked so
 * onInviteSent can dispose them. The provider calls back into this presenter, registered via
 * setCallback(this), with loaded pages, errors and completion.
 */
package com.lorrenia.quasato.connect.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.connect.InviteContract;
import com.lorrenia.quasato.connect.platform.InviteProvider;
import com.lorrenia.quasato.connect.platform.contacts.ContactsInviteProvider;
import com.lorrenia.quasato.connect.platform.facebook.FacebookInviteProvider;
import com.lorrenia.quasato.connect.platform.google.GoogleInviteProvider;
import com.lorrenia.quasato.connect.platform.twitter.TwitterInviteProvider;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemList;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;
import com.lorrenia.quasato.user.connect.bean.GoogleInviteModel;
import com.lorrenia.quasato.user.connect.bean.InsideDataModel;
import com.lorrenia.quasato.user.connect.bean.InsideUserModel;
import com.lorrenia.quasato.user.connect.bean.InviteDataModel;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;
import com.lorrenia.quasato.user.connect.bean.TwitterInviteModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class InvitePresenter<T extends InviteUserModel> extends InviteContract.Presenter implements InviteProvider.InviteListener {

    private QuasatoApiClient apiService;
    private SocialPlatform accountType;
    private Context context;

    private InsideDataModel insideData;
    private InviteDataModel<T> inviteData;

    /**
     * Identifiers collected for sending: phone numbers, email addresses or Twitter names depending
     * on the platform. The list is cleared at the start of each send in onContactsLoaded.
     */
    private List<String> selectedContacts = new ArrayList<>();

    /**
     * Set by initProvider; the provider-backed calls below skip their work while it is null.
     */
    private InviteProvider provider;

    public InvitePresenter(Context context) {
        apiService = QuasaToApplication.getAppComponent().getApiClient();
        this.context = context;
    }

    @Override
    public Class getViewClass() {
        return InviteContract.View2.class;
    }

    @Override
    public InsideDataModel getInsideData() {
        return insideData;
    }

    @Override
    public InviteDataModel<T> getInviteData() {
        return inviteData;
    }

    /**
     * Finds the first inside user with the given id and sets its follow state, then asks the view
     * to redraw; items that are not InsideUserModel are skipped, and an unknown id changes
     * nothing.
     */
    @Override
    public void onInviteClick(ItemList items, String id, boolean isFollow) {
        if(!isViewAttached()) return;
        Iterator<Object> iterable = items.iterator();
        while (iterable.hasNext()) {
            Object item = iterable.next();
            if(!(item instanceof InsideUserModel)) continue;
            InsideUserModel model = (InsideUserModel) item;
            if(model.id.equals(id)) {
                model.isFollow = isFollow;
                getView().onLoadMoreComplete();
                break;
            }
        }
    }

    @Override
    public void loadContacts() {
        // Resets both lists to empty. The non-empty placeholder link 'default' makes
        // hasMoreInvites report true before any page has loaded.
        insideData = new InsideDataModel();
        insideData.totalFriendsNum = 0;
        insideData.insideUserList = new ArrayList<>();
        insideData.loadMoreLink = "default";

        inviteData = new InviteDataModel<>();
        inviteData.totalInviteNum = 0;
        inviteData.inviteUserList = new ArrayList<>();
        inviteData.loadMoreLink = "default";

        // Facebook and Instagram start with no invite link, so for them only the inside-friends
        // link decides hasMoreInvites.
        if(SocialPlatform.TYPE_FACEBOOK == accountType || SocialPlatform.TYPE_INSTAGRAM == accountType) {
            inviteData.loadMoreLink = null;
        }
    }

    /**
     * Builds the provider for Twitter, Facebook, Google or contacts and registers this presenter
     * as its callback, so its results come back through the listener methods below.
     */
    private void initProvider() {
        if(SocialPlatform.TYPE_TWITTER == accountType) {
            provider = new TwitterInviteProvider();
        } else if(SocialPlatform.TYPE_FACEBOOK == accountType) {
            provider = new FacebookInviteProvider();
        } else if(SocialPlatform.TYPE_GOOGLE == accountType) {
            provider = new GoogleInviteProvider();
        } else if(SocialPlatform.TYPE_CONTACTS == accountType) {
            provider = new ContactsInviteProvider();
        }

        if(provider != null) provider.setCallback(this);
    }

    @Override
    public void onAccountSelected(SocialPlatform account) {
        // The order matters: loadContacts reads accountType to set the invite link, and
        // initProvider reads it to pick the provider.
        this.accountType = account;
        loadContacts();
        initProvider();
    }

    @Override
    public void refreshInvites() {
        // Fetches the first page of inside friends for the platform and appends it to insideData.
        ApiSubscriber<InsideDataModel> subscriber = new ApiSubscriber() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onData(Object insideDataModel) {
                onSuccess((InsideDataModel) insideDataModel);
            }

            public void onSuccess(InsideDataModel response) {
                // A null body is handled the same way as a network failure.
                if(response == null) {
                    onNetworkError();
                    return;
                }

                // Keeps the next-page link from the response, so sendInvites can request the
                // following page and hasMoreInvites can tell whether one exists.
                insideData.loadMoreLink = response.loadMoreLink;
                insideData.totalFriendsNum = response.totalFriendsNum;
                insideData.insideUserList.addAll(response.insideUserList);
                if(isViewAttached()) {
                    getView().showLoading(false);
                    getView().showInsideUsers(response.insideUserList);
                }
            }

            @Override
            public void showError(int errorId, String message) {
                // showError logs the code and then takes the network-error path.
                Logger.e(String.format(Locale.getDefault(), "Follow all fail: %d", errorId));
                onNetworkError();
            }

            @Override
            public void onNetworkError() {
                if(isViewAttached()) {
                    getView().showEmptyState(false);
                    getView().showLoading(true);
                }
            }
        };
        // The platform is named by its app name lowercased with Locale.ROOT, so the value does not
        // change with the device language; with no selected account, accountType is null and this
        // line throws a NullPointerException.
        apiService.fetchInsideFriendList(accountType.getAppName().toLowerCase(Locale.ROOT), subscriber);
        // The disposable is kept so that disposeAll in onInviteSent can cancel the request.
        addDisposable(subscriber.getDisposable());
    }

    /**
     * The provider fetches the invite list; its results reach this presenter through the callback
     * registered in initProvider.
     */
    @Override
    public void loadMoreInvites() {
        if(provider != null) {
            provider.fetchInviteList(apiService);
        }
    }

    @Override
    public void sendInvites() {
        // Requests the next page of inside friends using the stored loadMoreLink and appends it.
        // Unlike refreshInvites, success does not touch the loading indicator.
        ApiSubscriber<InsideDataModel> subscriber = new ApiSubscriber() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onData(Object insideDataModel) {
                onSuccess((InsideDataModel) insideDataModel);
            }

            public void onSuccess(InsideDataModel response) {
                if(response == null) {
                    onNetworkError();
                    return;
                }

                insideData.loadMoreLink = response.loadMoreLink;
                insideData.totalFriendsNum = response.totalFriendsNum;
                insideData.insideUserList.addAll(response.insideUserList);
                if(isViewAttached()) {
                    getView().showInsideUsers(response.insideUserList);
                }
            }

            @Override
            public void showError(int errorId, String message) {
                Logger.e(String.format(Locale.getDefault(), "Follow all fail: %d", errorId));
                onNetworkError();
            }

            @Override
            public void onNetworkError() {
                if(isViewAttached()) {
                    getView().showLoading(true);
                }
            }
        };
        // Uses the link saved by the previous page, so refreshInvites must have stored one first.
        apiService.fetchMoreInsideFriendList(insideData.loadMoreLink, subscriber);
        addDisposable(subscriber.getDisposable());
    }

    @Override
    public void cancelInvites() {
        if(provider != null) {
            provider.inviteByAccount(apiService, inviteData.loadMoreLink);
        }
    }

    @Override
    public boolean hasMoreInsideUsers() {
        // Returns true when at least one invite candidate is marked isInvite; for example, two
        // selected out of ten gives a count of 2 and true, and none selected gives false.
        int count = 0;
        for (T model : inviteData.inviteUserList) {
            if(model.isInvite) count++;
        }

        return count > 0;
    }

    /**
     * Shows the empty state, then asks the server to follow all inside friends of the platform. On
     * success every loaded inside user is marked followed locally to match, without fetching
     * again.
     */
    @Override
    public void onPermissionDenied() {
        if(!isViewAttached()) return;
        getView().showEmptyState(true);
        ApiSubscriber<EmptyResponse> subscriber = new ApiSubscriber() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onData(Object emptyResponse) {
                onSuccess((EmptyResponse) emptyResponse);
            }

            public void onSuccess(EmptyResponse response) {
                Iterator<InsideUserModel> iterable = insideData.insideUserList.iterator();
                while (iterable.hasNext()) {
                    iterable.next().isFollow = true;
                }
                getView().onRefreshComplete();
            }

            @Override
            public void showError(int errorId, String message) {
                if(isViewAttached()) {
                    getView().showEmptyState(false);
                }
                Logger.e("Follow all error: " + message);
            }

            @Override
            public void onNetworkError() {
                if(isViewAttached()) {
                    getView().showLoading(true);
                }
            }
        };
        apiService.followAllInsideFriends(accountType.getAppName().toLowerCase(Locale.ROOT), subscriber);
        addDisposable(subscriber.getDisposable());
    }

    /**
     * Casts each invite entry to the platform's model type, so inviteUserList must hold only that
     * type, and collects the identifier of each entry marked for invite. Other platforms add
     * nothing.
     */
    private void collectSelectedContacts() {
        if(SocialPlatform.TYPE_CONTACTS == accountType) {
            for(InviteUserModel o : inviteData.inviteUserList) {
                ContactsInviteModel m = (ContactsInviteModel) o;
                if(m.isInvite) selectedContacts.add(m.phoneNumber);
            }
        } else if (SocialPlatform.TYPE_GOOGLE == accountType)  {
            for(InviteUserModel o : inviteData.inviteUserList) {
                GoogleInviteModel m = (GoogleInviteModel) o;
                if(m.isInvite) selectedContacts.add(m.emailAddress);
            }
        } else if(SocialPlatform.TYPE_TWITTER == accountType) {
            for(InviteUserModel o : inviteData.inviteUserList) {
                TwitterInviteModel m = (TwitterInviteModel) o;
                if(m.isInvite) selectedContacts.add(m.twitterName);
            }
        }
    }

    @Override
    public void onContactsLoaded() {
        // Instagram has no send path and returns at once. Facebook skips both the collection and
        // the empty-selection check, so its provider is called with an empty list.
        if(SocialPlatform.TYPE_INSTAGRAM == accountType) return;
        selectedContacts.clear();
        if(SocialPlatform.TYPE_FACEBOOK != accountType) {
            collectSelectedContacts();
            // With nothing selected, the user is told to pick someone and no request is made.
            if(selectedContacts.size() == 0) {
                if(isViewAttached()) getView().showMessage(ResourceUtils.getString(R.string.tip_need_select));
                return;
            }
        }
        if(provider != null) {
            provider.inviteContacts(apiService, context, selectedContacts);
        }
    }

    @Override
    public void onInviteSent(int count) {
        // The count is ignored, so both overloads end the same way.
        onInviteSent();
    }

    @Override
    public void onInviteSent() {
        // Disposing the provider and every tracked request stops the outstanding work started by
        // this presenter.
        if(provider != null) provider.dispose();
        disposeAll();
    }

    @Override
    public boolean hasMoreInvites() {
        // True while either list still has a non-empty next link; null or empty links on both
        // sides mean everything has been loaded.
        return !TextUtils.isEmpty(insideData.loadMoreLink) || !TextUtils.isEmpty(inviteData.loadMoreLink);
    }

    @Override
    public <M extends InviteUserModel> void onDataLoaded(InviteDataModel<M> data) {
        // A page from the provider is appended and its link replaces the old one, while a null
        // page clears the invite link. The raw List cast lets a page of any InviteUserModel
        // subtype into inviteData's list of T.
        if(data != null) {
            this.inviteData.loadMoreLink = data.loadMoreLink;
            this.inviteData.totalInviteNum = data.totalInviteNum;
            this.inviteData.inviteUserList.addAll((List) data.inviteUserList);
        } else {
            this.inviteData.loadMoreLink = null;
        }

        if(isViewAttached()) {
            // The view gets only the new page, or null when none came.
            getView().showInviteUsers(data != null ? data.inviteUserList : null);
        }
    }

    @Override
    public void onLoadFailed(int errorId) {
        Logger.e(String.format(Locale.getDefault(), "Load invite list fail: %d", errorId));
        getView().showLoading(true);
    }

    @Override
    public void onDone() {
        // Only Twitter shows a success message here; other platforms finish silently.
        if(isViewAttached() && SocialPlatform.TYPE_TWITTER == accountType) {
            getView().showMessage(ResourceUtils.getString(R.string.tip_invite_twitter_success));
        }
    }

    @Override
    public void onError(int errorId) {
        Logger.e(String.format(Locale.getDefault(), "Invite third party user fail: %d", errorId));
        // 10500 is what the providers report when the request fails on the network
        if(10500 == errorId) {
            getView().showLoading(true);
        } else {
            // Outside the network case, errorId 400 on Twitter gets its own failure message, and
            // every other code shows the general invite error.
            if(400 == errorId && SocialPlatform.TYPE_TWITTER == accountType) {
                getView().showMessage(ResourceUtils.getString(R.string.tip_invite_twitter_failed));
            } else {
                getView().showMessage(ResourceUtils.getString(R.string.tip_invite_error));
            }
        }
    }
}
