/*
 * Drives a comment box that posts plain comments and replies, either on a target (mode 0) or on a
 * picture (mode 1). Four bus subscriptions set the target, picture or reply state and the hint
 * when events arrive. sendComment checks network and login, then picks an endpoint from mode and
 * whether a reply is active. It inserts a local placeholder bean, calls the API, and on the result
 * posts an update or retry event tagged with the placeholder's fake id. Unsent text is kept in
 * memory per id and dropped whenever a post goes out or the bound target changes.
 */
package com.lorrenia.quasato.comment.input;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.comment.CommentTracker;
import com.lorrenia.quasato.comment.event.CommentUpdateEvent;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.comment.input.model.CommentEvent;
import com.lorrenia.quasato.comment.input.model.PictureCommentEvent;
import com.lorrenia.quasato.comment.input.model.PictureReplyEvent;
import com.lorrenia.quasato.comment.input.model.ReplyEvent;
import com.lorrenia.quasato.event.EntryEvent;
import com.lorrenia.quasato.event.TweetEntryEvent;
import com.lorrenia.quasato.growth.purse.RewardTaskManager;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class CommentInputPresenter implements CommentInputContract.Presenter {
    private static final String TAG = CommentInputPresenter.class.getSimpleName();
    private CommentInputContract.View view;
    private String targetId;
    /**
     * replyId, parentId and replyUsername only count while replying is true. reset blanks them to
     * empty strings, not null, and the TextUtils.isEmpty checks treat both the same way.
     */
    private String replyId;
    private String parentId;
    private String replyUsername;
    private String smId;
    private QuasatoApiClient api;
    /**
     * Holds the disposables of in-flight post and login requests. The four bus subscriptions are
     * kept in their own fields, and onDestroy disposes all of them.
     */
    private CompositeDisposable disposables;
    private Disposable commentSubscription;
    private Disposable pictureCommentSubscription;
    private Disposable replySubscription;
    private Disposable pictureReplySubscription;
    /**
     * Set while a login started by loginThenSend is pending, so a second send during that time
     * starts no second login.
     */
    private boolean loading = false;
    /**
     * True after a reply event. It routes sendComment to the reply endpoints and makes drafts key
     * on replyId instead of the target or picture id.
     */
    private boolean replying = false;
    /**
     * 0 selects the target endpoints and targetId, 1 the picture endpoints and pictureId. Any
     * other value makes posting and saving do nothing and makes getDraft return null.
     */
    private int mode = 0;
    private String pictureId;
    // Unsent input, keyed by the target, picture or reply id
    private final Map<String, CharSequence> drafts = new HashMap<>();
    /**
     * Feeds the tracking calls and analytics params. Only bindTarget replaces it, and only when
     * the target id changes.
     */
    private TweetTrendLogBean trendLog;

    /**
     * The bus subscriptions start here, so the view receives setHint calls from construction until
     * onDestroy.
     */
    public CommentInputPresenter (CommentInputContract.View v, int mode) {
        view = v;
        this.mode = mode;
        api = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
        // A plain comment event leaves reply mode but keeps drafts, since it calls reset(false).
        // It switches targetId whatever the mode is.
        commentSubscription = RxBus.getInstance().toObservable(CommentEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new Consumer<CommentEvent>() {
                    @Override
                    public void accept (CommentEvent comment) throws Exception {
                        if (comment != null) {
                            reset(false);
                            targetId = comment.getTargetId();
                            // The hint is the username template filled with an empty argument,
                            // followed by the current user's name converted to plain text.
                            view.setHint(ResourceUtils.getString(R.string.detail_input_hint_username, "") + ResourceUtils.toPlainText(UserManager.INSTANCE.getUserName()));
                        }
                    }
                });
        pictureCommentSubscription = RxBus.getInstance().toObservable(PictureCommentEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new Consumer<PictureCommentEvent>() {
                    @Override
                    public void accept (PictureCommentEvent pictureCommentEvent) throws Exception {
                        if (pictureCommentEvent != null) {
                            reset(false);
                            pictureId = pictureCommentEvent.getPictureId();
                            view.setHint(ResourceUtils.getString(R.string.detail_input_hint_username, "") + ResourceUtils.toPlainText(UserManager.INSTANCE.getUserName()));
                        }
                    }
                });
        // Reply events enter reply mode without calling reset, so drafts survive. Events whose
        // isReply() is false are ignored.
        replySubscription = RxBus.getInstance().toObservable(ReplyEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new Consumer<ReplyEvent>() {
                    @Override
                    public void accept (ReplyEvent reply) throws Exception {
                        if (reply != null && reply.isReply()) {
                            replying = true;
                            targetId = reply.getTargetId();
                            replyId = reply.getReplyId();
                            parentId = reply.getParentId();
                            replyUsername = reply.getReplyUsername();
                            String hint = ResourceUtils.getString(R.string.comment_reply_hint_template, replyUsername);
                            view.setHint(hint);
                        }
                    }
                });
        // Same as the reply handler, except it sets pictureId instead of targetId.
        pictureReplySubscription = RxBus.getInstance().toObservable(PictureReplyEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new Consumer<PictureReplyEvent>() {
                    @Override
                    public void accept (PictureReplyEvent reply) throws Exception {
                        if (reply != null && reply.isReply()) {
                            replying = true;
                            pictureId = reply.getPictureId();
                            replyId = reply.getReplyId();
                            parentId = reply.getParentId();
                            replyUsername = reply.getReplyUsername();
                            String hint = ResourceUtils.getString(R.string.comment_reply_hint_template, replyUsername);
                            view.setHint(hint);
                        }
                    }
                });
    }

    @Override
    public void start () {

    }

    /**
     * Not part of the contract, so the owner must call it itself. Once the composite is disposed,
     * RxJava disposes anything added to it later right away, so a request sent after this is
     * cancelled as soon as it is added.
     */
    public void onDestroy () {
        disposables.dispose();
        commentSubscription.dispose();
        replySubscription.dispose();
        pictureCommentSubscription.dispose();
        pictureReplySubscription.dispose();
    }

    @Override
    public void sendComment (String content) {
        // The network check comes first, so an offline send neither logs in nor inserts a
        // placeholder.
        if (!NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
            view.showError(ResourceUtils.getString(R.string.no_network_toast));
            return;
        }
        // With no signed-in user, loginThenSend keeps the content and calls this method again
        // after login. Otherwise replying picks the reply path or the plain path.
        if (UserManager.INSTANCE.getCurrentUser() == null) {
            loginThenSend(content);
        } else {
            if (replying) {
                dispatchReply(content);
            } else {
                dispatchPost(content);
            }
        }
    }

    @Override
    public void saveDraft () {
        // Empty input is not stored, so clearing the box does not erase an earlier draft for the
        // same id. Example: while replying with replyId "r1" the text is stored under "r1". With
        // an empty replyId it falls back to targetId or pictureId, which may be null, a key
        // HashMap accepts.
        CharSequence content = view.getInputContent();
        if (mode == 0) {
            if (!TextUtils.isEmpty(content)) {
                String id = targetId;
                if (replying && !TextUtils.isEmpty(replyId)) {
                    id = replyId;
                }
                drafts.put(id, content);
            }
        } else if (mode == 1) {
            if (!TextUtils.isEmpty(content)) {
                String id = pictureId;
                if (replying && !TextUtils.isEmpty(replyId)) {
                    id = replyId;
                }
                drafts.put(id, content);
            }
        }
    }

    @Override
    public CharSequence getDraft () {
        // Uses the same key choice as saveDraft. A draft saved while replying to one comment comes
        // back only while replying to that same comment. Returns null when nothing was stored.
        CharSequence draft = null;
        if (mode == 0) {
            String id = targetId;
            if (replying && !TextUtils.isEmpty(replyId)) {
                id = replyId;
            }
            draft = drafts.get(id);
        } else if (mode == 1) {
            String id = pictureId;
            if (replying && !TextUtils.isEmpty(replyId)) {
                id = replyId;
            }
            draft = drafts.get(id);
        }
        return draft;
    }

    private void dispatchPost (String content) {
        if (mode == 0) {
            postCommonComment(content);
        } else if (mode == 1) {
            postPictureComment(content);
        }
    }

    /**
     * Needs a picture id. The user check returns with no message when nobody is signed in.
     */
    private void postPictureComment (String content) {
        if (TextUtils.isEmpty(pictureId)) {
            view.showError(ResourceUtils.getString(R.string.post_comment_failed));
            return;
        }
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user == null) {
            return;
        }
        // The created time is in whole seconds: 12,345 ms gives 12.
        final CommentItemBean bean = CommentItemBean.assemblePictureCommonBean(pictureId,
                System.currentTimeMillis() / 1000, content, user.userID, user.stageName, user.avatar);
        // The placeholder's fake id is kept so the server's bean can be tagged with it on success.
        // This lets UPDATE_FAKE listeners match the response to the local entry.
        final long fakeId = bean.getFakeId();
        // Copied because setPictureId or a bus event may change pictureId before the response
        // arrives.
        final String postedPictureId = pictureId;
        // Inserts the placeholder and clears the input before the request is sent. A later failure
        // posts a RETRY event carrying this same bean.
        addLocalComment(bean);
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onData (CommentItemBean data) {
                onSuccess(data);
            }

            // Not an override; onData forwards here.
            public void onSuccess (CommentItemBean data) {
                data.setFakeId(fakeId);
                RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.UPDATE_FAKE, data));
                if (postedPictureId != null) {
                    RxBus.getInstance().post(new EntryEvent(data.getCommentId(), postedPictureId, 1));
                }
                view.onPostSuccess();
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
                CommentTracker.logImagePost("add", true);
            }

            @Override
            public void showError (int code, String message) {
                view.showError(message);
                retryComment(bean, message);
                CommentTracker.logImagePost("add", false);
            }

            @Override
            public void onFinish () {
            }

            // Routed through showError with code -1, so a network failure also posts the retry
            // event and logs a failed post.
            @Override
            public void onNetworkError () {
                showError(-1, ResourceUtils.getString(R.string.network_error_toast));
            }
        };
        // The third argument is the slot postPictureReply fills with replyId; here it is the fixed
        // "0".
        api.postPictureComment(pictureId, content, "0", subscriber);
        disposables.add(subscriber.getDisposable());
        // Runs right after the request is issued, not on success, so reply state and all drafts
        // are cleared even if the post later fails. reset does not touch the ids or log fields the
        // callbacks read.
        reset(true);
    }

    /**
     * Same flow as postPictureComment but against targetId. It adds a reward check on success and
     * an analytics event in onFinish.
     */
    private void postCommonComment (String content) {
        if (TextUtils.isEmpty(targetId)) {
            view.showError(ResourceUtils.getString(R.string.post_comment_failed));
            return;
        }
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user == null) {
            return;
        }
        final CommentItemBean bean = CommentItemBean.assembleCommonBean(targetId,
                System.currentTimeMillis() / 1000, content, user.userID, user.stageName, user.avatar);
        final long fakeId = bean.getFakeId();
        // Copied so the entry event names the target the comment went to, even if bindTarget or a
        // bus event changes targetId meanwhile.
        final String postedTargetId = targetId;
        addLocalComment(bean);
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onData (CommentItemBean data) {
                onSuccess(data);
            }

            public void onSuccess (CommentItemBean data) {
                data.setFakeId(fakeId);
                RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.UPDATE_FAKE, data));
                if (postedTargetId != null) {
                    RxBus.getInstance().post(new TweetEntryEvent(data.getCommentId(), postedTargetId, 1));
                }
                view.onPostSuccess();
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
                CommentTracker.logPlayPost("add", true, trendLog);
                // Only plain comments on a target reach this reward check; replies and picture
                // comments do not.
                RewardTaskManager.INSTANCE.checkCommentOnce();
            }

            // smId and trendLog are read from fields when the request ends, not when it was sent.
            // A bindTarget in between changes what gets logged.
            @Override
            public void onFinish () {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("sm_id", smId);
                params.put("container_type", "record");
                TweetTrendLogBean.CREATOR.toParams(params, trendLog);
                params.put("is_add", 1);
                if (getMode()) {
                    params.put("result", "success");
                } else {
                    params.put("result", "failed");
                }

                EventLogger.getInstance().logEvent("playdetail:comments", "post_comment", "add", params);
            }

            @Override
            public void showError (int code, String message) {
                view.showError(message);
                retryComment(bean, message);
                CommentTracker.logPlayPost("add", false, trendLog);
            }

            @Override
            public void onNetworkError () {
                showError(-1, ResourceUtils.getString(R.string.network_error_toast));
            }
        };
        // The request starts before reset, so it uses the targetId and content as they are now.
        api.postComment(targetId, content, subscriber);
        disposables.add(subscriber.getDisposable());
        reset(true);
    }

    private void dispatchReply (String content) {
        if (mode == 0) {
            postReply(content);
        } else if (mode == 1) {
            postPictureReply(content);
        }
    }

    /**
     * Every reply field must be non-empty. A reply event with any empty field makes the send fail
     * here with a generic message, before any placeholder is inserted or the input is cleared.
     */
    private void postPictureReply (String content) {
        if (TextUtils.isEmpty(pictureId) || TextUtils.isEmpty(replyId) || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(replyUsername)) {
            view.showError(ResourceUtils.getString(R.string.post_comment_failed));
            return;
        }
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user == null) {
            return;
        }

        final CommentItemBean bean = CommentItemBean.assemblePictureReplyBean(pictureId,
                System.currentTimeMillis() / 1000, content, user.userID, user.stageName, user.avatar, parentId, replyUsername);
        final long fakeId = bean.getFakeId();
        addLocalComment(bean);
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onData (CommentItemBean data) {
                onSuccess(data);
            }

            public void onSuccess (CommentItemBean data) {
                data.setFakeId(fakeId);
                RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.UPDATE_FAKE, data));
                view.onPostSuccess();
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
                CommentTracker.logImagePost("reply", true);
            }

            @Override
            public void onFinish () {
            }

            @Override
            public void showError (int code, String message) {
                view.showError(message);
                retryComment(bean, message);
                CommentTracker.logImagePost("reply", false);
            }

            @Override
            public void onNetworkError () {
                showError(-1, ResourceUtils.getString(R.string.network_error_toast));
            }
        };
        // replyId goes to the server. parentId and replyUsername only shape the local placeholder.
        api.postPictureComment(pictureId, content, replyId, subscriber);
        disposables.add(subscriber.getDisposable());
        reset(true);
    }

    /**
     * Target-side version of postPictureReply. It uses the same checks and placeholder flow and
     * adds an analytics event in onFinish.
     */
    private void postReply (String content) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(replyId) || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(replyUsername)) {
            view.showError(ResourceUtils.getString(R.string.post_comment_failed));
            return;
        }
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user == null) {
            return;
        }

        final CommentItemBean bean = CommentItemBean.assembleReplyBean(targetId,
                System.currentTimeMillis() / 1000, content, user.userID, user.stageName, user.avatar, parentId, replyUsername);
        final long fakeId = bean.getFakeId();
        addLocalComment(bean);
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onData (CommentItemBean data) {
                onSuccess(data);
            }

            public void onSuccess (CommentItemBean data) {
                data.setFakeId(fakeId);
                RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.UPDATE_FAKE, data));
                view.onPostSuccess();
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
                CommentTracker.logPlayPost("reply", true, trendLog);
            }

            @Override
            public void onFinish() {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("sm_id", smId);
                TweetTrendLogBean.CREATOR.toParams(params, trendLog);
                // is_add 0 marks a reply under the same "add" event name that plain comments log
                // with 1. No container_type is sent here.
                params.put("is_add", 0);
                if (getMode()) {
                    params.put("result", "success");
                } else {
                    params.put("result", "failed");
                }

                EventLogger.getInstance().logEvent("playdetail:comments", "post_comment", "add", params);
            }

            @Override
            public void showError (int code, String message) {
                view.showError(message);
                retryComment(bean, message);
                CommentTracker.logPlayPost("reply", false, trendLog);
            }

            @Override
            public void onNetworkError () {
                showError(-1, ResourceUtils.getString(R.string.network_error_toast));
            }
        };
        // Sends parentId, replyId, the content and targetId.
        api.replyComment(parentId, replyId, content, targetId, subscriber);
        disposables.add(subscriber.getDisposable());
        reset(true);
    }

    /**
     * Clears the box and the view state first, then asks bus listeners to insert the placeholder
     * bean.
     */
    private void addLocalComment (CommentItemBean bean) {
        view.clearInput();
        view.resetState();
        if (bean != null) {
            RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.INSERT, bean));
        }
    }

    /**
     * Posts RETRY with the placeholder bean and the server or network message, so the error text
     * travels with the entry it belongs to.
     */
    private void retryComment (CommentItemBean data, String errorMsg) {
        CommentUpdateEvent event = new CommentUpdateEvent(CommentUpdateEvent.Type.RETRY, data);
        event.setErrorMessage(errorMsg);
        RxBus.getInstance().post(event);
    }

    /**
     * Ends reply mode. clear=true also drops every saved draft; it is used after a post is sent
     * and when the target or picture changes. clear=false, used by plain comment events, keeps
     * drafts. targetId, pictureId, smId and trendLog are left as they are.
     */
    private void reset (boolean clear) {
        replyId = "";
        parentId = "";
        replyUsername = "";
        replying = false;
        if (clear) {
            drafts.clear();
        }
    }

    /**
     * While loading is true, further calls return at once and their content is discarded. When
     * login succeeds, sendComment runs again with the first content and repeats the network check.
     */
    private void loginThenSend (final String content) {
        if (loading) {
            return;
        }
        loading = true;
        ApiSubscriber<UserModel> subscriber = new ApiSubscriber<UserModel>() {
                    @Override
                    public void onData (UserModel userModel) {
                        onSuccess(userModel);
                    }

                    // Not an override; onData forwards here. loading is cleared before resending,
                    // so the resend is not blocked by this same flag.
                    public void onSuccess (UserModel user) {
                        loading = false;
                        sendComment(content);
                    }

                    @Override
                    public void showError (int code, String message) {
                        loading = false;
                        view.showError(message);
                    }

                    @Override
                    public void onNetworkError () {
                        loading = false;
                        view.showError(ResourceUtils.getString(R.string.network_error_toast));
                    }

                    @Override
                    public void onFinish () {

                    }
                };
        UserManager.INSTANCE.loginUser().subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /**
     * Rebinds only when no target is set or the id differs, and rebinding the same id keeps the
     * old trendLog and smId. Example: bindTarget("a", L1, "s1") then bindTarget("a", L2, "s2")
     * leaves L1 and "s1". A real change also clears drafts and reply state.
     */
    public void bindTarget (String targetId, TweetTrendLogBean trendLog, String smId) {
        if (TextUtils.isEmpty(this.targetId) || !this.targetId.equals(targetId)) {
            this.targetId = targetId;
            this.trendLog = trendLog;
            this.smId = smId;
            reset(true);
        }
    }

    /**
     * Uses the same change test as bindTarget. A null argument still replaces a set picture id,
     * since equals(null) is false.
     */
    public void setPictureId (String pictureId) {
        if (TextUtils.isEmpty(this.pictureId) || !this.pictureId.equals(pictureId)) {
            this.pictureId = pictureId;
            reset(true);
        }
    }
}
