/*
 * Manages a comment list for a single recording (type 0) or a single picture (type 1) and drives a
 * view through CommentContract. A bind method sets the target and calls loadComments, which
 * fetches the first page into a hot list and a newest list, stores the total count and a paging
 * cursor, and hands both lists to the view. refreshOrLoadMore then follows the cursor to append
 * pages. RxBus subscriptions, opened when the instance is built, react to open or closed status
 * changes, inserted or removed comments, input events and delete requests. Like, delete, reply and
 * resend actions go through the API client, and every request joins one CompositeDisposable that
 * destroy() clears along with the bus subscriptions.
 */
package com.lorrenia.quasato.comment;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.lorrenia.framework.App;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.comment.event.CommentUpdateEvent;
import com.lorrenia.quasato.comment.bean.CommentBean;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.comment.input.model.CommentStatusEvent;
import com.lorrenia.quasato.comment.input.model.InputState;
import com.lorrenia.quasato.comment.input.model.PictureInputEvent;
import com.lorrenia.quasato.comment.input.model.PictureReplyEvent;
import com.lorrenia.quasato.comment.input.model.RecordingInputEvent;
import com.lorrenia.quasato.comment.input.model.ReplyEvent;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.event.PictureCommentEvent;
import com.lorrenia.quasato.event.RecordingCommentEvent;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.growth.purse.RewardTaskManager;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.picture.PictureCommentStatusEvent;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.reported.ReportHelper;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every type-dependent branch checks only 0 and 1, so any other type value makes loading, paging,
 * liking, deleting, reporting and resending do nothing.
 */
public class CommentPresenter implements CommentContract.CommentPresenter {

    private static final String TAG = CommentPresenter.class.getSimpleName();
    /**
     * Held only so reportSelectedComment can start the report flow; each bind method overwrites
     * it, even when the target does not change.
     */
    private Activity activity;
    private MediaItem playerModel;
    private PictureDetailModel pictureDetail;
    /**
     * Receives every result. The bus handlers and API callbacks also call it, so it has to stay
     * valid until destroy() runs.
     */
    private CommentContract.CommentListener<CommentItemBean> view;
    /**
     * The recording and picture ids double as the "already bound" check in bindRecording and
     * bindPicture, and they are the ids sent with the fetch requests.
     */
    private String recordingId;
    private String pictureId;
    /**
     * Paging cursor from the last response. An empty or null value means there are no further
     * pages, and error paths set it to "" so the more indicator turns off.
     */
    private String callback;

    /**
     * Every request observer is added here, so destroy() can cancel any that are still running.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private QuasatoApiClient api;

    /**
     * -1 means no page has loaded yet. The tracking handlers skip logging until a load replaces it
     * with the server count.
     */
    private int commentNum = -1;
    /**
     * Also -1 until a load. After that it holds the size of the hot list from the latest
     * first-page response, or 0 when none came back.
     */
    private int hotCount = -1;

    /**
     * Newest comments in display order, with pages appended at the end and inserts at the front.
     * Hot comments live apart in hotComments, and one comment may appear in both lists.
     */
    private ArrayList<CommentItemBean> comments = new ArrayList<>();
    private ArrayList<CommentItemBean> hotComments = new ArrayList<>();
    private int type = 0;
    /**
     * The comment whose menu was opened last in onCommentClick. Report, reply and delete all act
     * on it.
     */
    private CommentItemBean selectedComment;

    /**
     * Field initializers run before this body, so the six bus subscriptions are already live here
     * while playerModel and pictureDetail are still null. Their handlers check for that.
     */
    public CommentPresenter(int type, CommentContract.CommentListener<CommentItemBean> view) {
        this.view = view;
        this.type = type;
        api = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    //是否打开了评论
    private io.reactivex.disposables.Disposable commentOpenSubscription = RxBus.getInstance().toObservable(CommentStatusEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe(new io.reactivex.functions.Consumer<CommentStatusEvent>() {
                // Acts only when the event names the bound recording. If its status counts as
                // open, it loads once when no newest comments are held and otherwise shows the
                // cached lists again. If the status is closed, it shows the closed state.
                public void handle(CommentStatusEvent event) throws Exception {
                    if (event != null && playerModel != null && event.recordingId.equals(playerModel.getRecordingId())) {
                        if (Recordings.isCommentOpen(event.commentStatus)) {
                            // The list is only ever empty here, never null, so an empty newest
                            // list is the signal to fetch. A recording whose comments are all hot
                            // also fetches again.
                            if (comments == null || comments.size() == 0) {
                                loadComments();
                            } else {
                                view.showComments(hotComments, comments);
                            }
                        } else {
                            view.showCommentsClosed();
                        }
                    }
                }

                @Override
                public void accept(CommentStatusEvent event) throws Exception {
                    handle(event);
                }
            });

    //是否打开了评论
    private io.reactivex.disposables.Disposable pictureOpenSubscription = RxBus.getInstance().toObservable(PictureCommentStatusEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe(new io.reactivex.functions.Consumer<PictureCommentStatusEvent>() {
                // Same flow as the recording handler, but the open check reads the bound picture
                // model itself rather than a status carried by the event.
                public void handle(PictureCommentStatusEvent event) throws Exception {
                    if (event != null && pictureDetail != null && pictureDetail.pictureModel != null && event.id.equals(pictureDetail.pictureModel.id)) {
                        if (pictureDetail.pictureModel.isCommentOpen()) {
                            if (comments == null || comments.size() == 0) {
                                loadComments();
                            } else {
                                view.showComments(hotComments, comments);
                            }
                        } else {
                            view.showCommentsClosed();
                        }
                    }
                }

                @Override
                public void accept(PictureCommentStatusEvent event) throws Exception {
                    handle(event);
                }
            });

    private io.reactivex.disposables.Disposable commentChangeSubscription = RxBus.getInstance().toObservable(CommentUpdateEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe(new io.reactivex.functions.Consumer<CommentUpdateEvent>() {
                // Applies list changes posted on the bus. It works on whichever target is bound,
                // because the event carries no target id that this handler checks.
                public void handle(CommentUpdateEvent event) throws Exception {
                    if (event != null) {
                        CommentItemBean bean = event.getBean();
                        switch (event.getType()) {
                            // A new comment goes to the front of the newest list only, matching
                            // its place at the top of the view.
                            case INSERT:
                                comments.add(0, bean);
                                view.insertComment(bean);
                                break;
                            case DELETE:
                                removeComment(bean);
                                break;
                            // UPDATE_FAKE and RETRY touch only the view. The lists are left as
                            // they are.
                            case UPDATE_FAKE:
                                view.updateComment(bean);
                                break;
                            case RETRY:
                                view.retryComment(bean, event.getErrorMessage());
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void accept(CommentUpdateEvent event) throws Exception {
                    handle(event);
                }
            });

    /**
     * Removes the bean from the list that its hot flag points to, then finds and removes the one
     * copy with the same comment id in the other list. Example: a hot bean with id c1 is dropped
     * from hotComments, the entry with id c1 in comments is dropped too, and the view receives
     * both as hot and newest.
     */
    private void removeComment(CommentItemBean bean) {
        CommentItemBean hot = null;
        CommentItemBean newest = null;
        if (bean.isHot()) {
            hotComments.remove(bean);
            hot = bean;
        } else {
            comments.remove(bean);
            newest = bean;
        }
        // A comment that exists only locally, with no id yet, cannot be matched by id, so only the
        // bean itself is removed and the other argument to the view stays null.
        String commentId = bean.getCommentId();
        if (!TextUtils.isEmpty(commentId)) {
            // the same comment may also be listed in the other list
            List<CommentItemBean> beanList = bean.isHot() ? comments : hotComments;
            for (CommentItemBean comment : beanList) {
                if (comment != null && commentId.equals(comment.getCommentId())) {
                    if (bean.isHot()) {
                        comments.remove(comment);
                        newest = comment;
                    } else {
                        hotComments.remove(comment);
                        hot = comment;
                    }
                    // The break is required and not only a shortcut: removing from a list during a
                    // for-each loop makes the next iteration throw
                    // ConcurrentModificationException.
                    break;
                }
            }

        }
        // Either argument may be null when that list had no copy. The view gets one call per
        // removal.
        view.onCommentRemoved(hot, newest);
    }

    private io.reactivex.disposables.Disposable playerSubscription = RxBus.getInstance().toObservable(RecordingInputEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe(new io.reactivex.functions.Consumer<RecordingInputEvent>() {
                // Logs an add-comment action for the recording. It needs a completed load
                // (commentNum of 0 or more), a media item with a non-empty media id, and a bound
                // recording id.
                public void handle(RecordingInputEvent event) throws Exception {
                    MediaItem mediaItem = event.getMediaItem();
                    if (commentNum >= 0
                            && mediaItem != null
                            && !TextUtils.isEmpty(mediaItem.getMediaId())
                            && recordingId != null) {
                        CommentTracker.logPlayAddComment("playdetail:comments", recordingId, commentNum,
                                mediaItem.getMediaId(), event.trendLog);
                    }
                }

                @Override
                public void accept(RecordingInputEvent event) throws Exception {
                    handle(event);
                }
            });

    private io.reactivex.disposables.Disposable pictureSubscription = RxBus.getInstance().toObservable(PictureInputEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe(new io.reactivex.functions.Consumer<PictureInputEvent>() {
                public void handle(PictureInputEvent event) throws Exception {
                    PictureDetailModel mediaItem = event.getPictureDetail();
                    if (commentNum >= 0 && mediaItem != null) {
                        // The id and count logged are this presenter's own fields. The picture
                        // from the event is checked only for null.
                        CommentTracker.logImageAddComment("imagedetail:comments", pictureId, commentNum, "image");
                    }
                }

                @Override
                public void accept(PictureInputEvent event) throws Exception {
                    handle(event);
                }
            });

    /**
     * An enabled InputState runs deleteComment on the currently selected comment.
     */
    private io.reactivex.disposables.Disposable inputSubscription = RxBus.getInstance().toObservable(InputState.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe((io.reactivex.functions.Consumer<InputState>) this::handleInputEvent);

    /**
     * A null state or a disabled state is ignored.
     */
    private void handleInputEvent(InputState state) throws Exception {
        if (state != null && state.getEnabled()) {
            deleteComment();
        }
    }

    /**
     * Loads the first page for the bound target. A call before any bind passes a null model.
     */
    @Override
    public void loadComments() {
        if (type == 0) {
            loadRecordingComments(playerModel);
        } else if (type == 1) {
            loadPictureComments(pictureDetail);
        }

    }


    /**
     * A closed recording fetches nothing and shows the closed state at once. An open one is
     * fetched by the recordingId field, which the bind methods set together with playerModel.
     */
    public void loadRecordingComments(MediaItem item) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (item.isCommentOpen()) {
            BaseObserver<CommentBean> observer = new BaseObserver<CommentBean>() {
                @Override
                public void onComplete() {
                    view.onLoadFinished();
                }

                @Override
                public void onError(Throwable error) {
                    view.showCommentsError();
                    // Clearing the cursor on failure keeps refreshOrLoadMore from paging past a
                    // first page that never arrived.
                    callback = "";
                }

                @Override
                public void onSuccess(CommentBean commentBean) {
                    if (commentBean == null) {
                        return;
                    }
                    // The server's status wins over the local open flag checked before the
                    // request. Only an open response replaces the lists.
                    if (Recordings.isCommentOpen(commentBean.getCommentStatus())) {
                        // Both lists are rebuilt from this response rather than merged, so a
                        // reload after rebinding does not keep comments from the previous
                        // recording.
                        hotComments.clear();
                        List<CommentItemBean> hotComment = commentBean.getHotComment();
                        if (hotComment != null && hotComment.size() > 0) {
                            hotComments.addAll(hotComment);
                            hotCount = hotComment.size();
                        } else {
                            hotCount = 0;
                        }
                        comments.clear();
                        if (commentBean.getData() != null) {
                            comments.addAll(commentBean.getData());
                        }
                        commentNum = commentBean.getCommentNum();
                        callback = commentBean.getCallback();
                        view.showComments(hotComments, comments);
                        // The more indicator reflects only whether the response carried a cursor.
                        view.showHasMore(!TextUtils.isEmpty(callback));
                    } else {
                        // The server reports comments closed: the local recording gets status 0
                        // and a CommentStatusEvent goes out, which this presenter's own status
                        // subscription also receives.
                        item.getRecordings().getRecording().comment_status = 0;
                        RxBus.getInstance().post(new CommentStatusEvent(item.getRecordingId(), 1));
                    }
                }
            };
            api.fetchRecordingComments(recordingId, observer);
            disposables.add(observer.getDisposable());
        } else {
            view.showCommentsClosed();
            view.onLoadFinished();
        }
    }

    /**
     * Does nothing when the model or its picture model is null, and it does not notify the view in
     * that case. Otherwise it works like the recording load, fetching by the pictureId field.
     */
    public void loadPictureComments(PictureDetailModel model) {
        if (model != null && model.pictureModel != null) {
            if (!isNetworkAvailable()) {
                return;
            }
            if (model.pictureModel.isCommentOpen()) {
                BaseObserver<CommentBean> observer = new BaseObserver<CommentBean>() {
                    @Override
                    public void onComplete() {
                        view.onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.showCommentsError();
                        callback = "";
                    }

                    @Override
                    public void onSuccess(CommentBean commentBean) {
                        if (commentBean == null) {
                            return;
                        }
                        // Unlike the recording path, there is no server status check here. The
                        // response is applied as long as it is not null.
                        hotComments.clear();
                        List<CommentItemBean> hotComment = commentBean.getHotComment();
                        if (hotComment != null && hotComment.size() > 0) {
                            hotComments.addAll(hotComment);
                            hotCount = hotComment.size();
                        } else {
                            hotCount = 0;
                        }
                        // The newest list is replaced only when the response has data. An empty
                        // page leaves the earlier comments in place.
                        List<CommentItemBean> data = commentBean.getData();
                        if (data != null && data.size() > 0) {
                            comments.clear();
                            comments.addAll(data);
                        }
                        commentNum = commentBean.getCommentNum();
                        callback = commentBean.getCallback();
                        view.showComments(hotComments, comments);
                        view.showHasMore(!TextUtils.isEmpty(callback));
                    }
                };
                api.fetchPictureComments(pictureId, observer);
                disposables.add(observer.getDisposable());
            } else {
                // The closed branch marks the picture closed, broadcasts the change and shows the
                // closed state. It finishes loading because no request was sent.
                model.pictureModel.setCommentOpen(false);
                RxBus.getInstance().post(new PictureCommentStatusEvent(model.pictureModel.id, 1));
                view.showCommentsClosed();
                view.onLoadFinished();
            }
        }
    }

    /**
     * Reloads only when the recording id differs from the bound one, so binding the same recording
     * again keeps the cached lists. bindRecordingForce skips that check.
     */
    public void bindRecording(Activity activity, MediaItem model) {
        this.activity = activity;
        if (model != null
                && !TextUtils.isEmpty(model.getRecordingId())
                && !TextUtils.equals(model.getRecordingId(), recordingId)) {
            recordingId = model.getRecordingId();
            playerModel = model;
            loadComments();
        }
    }

    public void bindRecordingForce(Activity activity, MediaItem model) {
        this.activity = activity;
        if (model != null && !TextUtils.isEmpty(model.getRecordingId())) {
            recordingId = model.getRecordingId();
            playerModel = model;
            loadComments();
        }
    }

    /**
     * Like bindRecording, but keyed on the picture model id. No forced variant exists for
     * pictures.
     */
    public void bindPicture(Activity activity, PictureDetailModel picture) {
        this.activity = activity;
        if (picture != null && picture.pictureModel != null && !TextUtils.isEmpty(picture.pictureModel.id)
                && !TextUtils.equals(picture.pictureModel.id, pictureId)) {
            pictureId = picture.pictureModel.id;
            pictureDetail = picture;
            loadComments();
        }
    }


    /**
     * Sends the next-page request only when a cursor is stored. With no cursor, it just refreshes
     * the more indicator, which then reports no more pages.
     */
    public void refreshOrLoadMore() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(callback)) {
            updateLoadMoreState();
            return;
        }
        if (type == 0) {
            loadMoreRecordingComments();
        } else if (type == 1) {
            loadMorePictureComments();
        }
    }

    /**
     * Sends the stored cursor and appends the returned page to the newest list. The response's
     * cursor replaces the old one, so an empty cursor ends paging.
     */
    private void loadMoreRecordingComments() {
        BaseObserver<CommentBean> observer = new BaseObserver<CommentBean>() {
            @Override
            public void onComplete() {
                updateLoadMoreState();
            }

            @Override
            public void onError(Throwable error) {
                // On failure the cursor is cleared, so later load-more calls stop at the current
                // page.
                callback = "";
                updateLoadMoreState();
            }

            @Override
            public void onSuccess(CommentBean commentBean) {
                // A null response also ends paging. The view is not told about the new page in
                // this case, and onComplete refreshes the indicator.
                if (commentBean == null) {
                    callback = "";
                    return;
                }
                List<CommentItemBean> data = commentBean.getData();
                // The cursor is stored before the view is told, so the indicator shown in
                // onComplete matches this page.
                callback = commentBean.getCallback();
                if (data != null && !data.isEmpty()) {
                    comments.addAll(data);
                }
                view.showMoreComments(data);
            }
        };
        api.fetchRecordingCommentsMore(callback, observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * The picture twin of loadMoreRecordingComments, with the same cursor and error rules.
     */
    private void loadMorePictureComments() {
        BaseObserver<CommentBean> observer = new BaseObserver<CommentBean>() {
            @Override
            public void onComplete() {
                updateLoadMoreState();
            }

            @Override
            public void onError(Throwable error) {
                callback = "";
                updateLoadMoreState();
            }

            @Override
            public void onSuccess(CommentBean commentBean) {
                if (commentBean == null) {
                    callback = "";
                    return;
                }
                List<CommentItemBean> data = commentBean.getData();
                callback = commentBean.getCallback();
                if (data != null && !data.isEmpty()) {
                    comments.addAll(data);
                }
                view.showMoreComments(data);
            }
        };
        api.fetchPictureCommentsMore(callback, observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * The report flow uses a different numeric report kind for recordings and for pictures, and it
     * identifies the comment by selectedComment's id. The position argument is not read.
     */
    public void reportSelectedComment(int position) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (type == 0) {
            ReportHelper.Companion.startReportBasic(activity, 3, selectedComment.getCommentId(), 0);
        } else if (type == 1) {
            ReportHelper.Companion.startReportBasic(activity, 8, selectedComment.getCommentId(), 0);
        }
    }

    /**
     * Posts a reply event for the comment chosen through onCommentClick and logs the action with
     * source "item". A null selection does nothing.
     */
    public void replySelectedComment() {
        CommentItemBean comment = this.selectedComment;
        if (comment != null) {
            UserModel user = comment.getUser();
            if (type == 0) {
                RxBus.getInstance().post(new ReplyEvent(selectedComment.getRecordingId(),
                        selectedComment.getCommentId(), user.userID, user.stageName));
                CommentTracker.logPlayReply("item", recordingId, selectedComment.getCommentId(), selectedComment.getUserId());
            } else if (type == 1) {
                RxBus.getInstance().post(new PictureReplyEvent(selectedComment.getPictureId(),
                        selectedComment.getCommentId(), user.userID, user.stageName));
                CommentTracker.logImageReply("item", pictureId, selectedComment.getCommentId(), selectedComment.getUserId());
            }
        }
    }

    /**
     * Deletes the comment selected through onCommentClick. The success toast and the DELETE event
     * come first, so the comment leaves the lists through removeComment before the server answers.
     */
    public void deleteComment() {
        if (!isNetworkAvailable()) {
            return;
        }
        CommonUtils.showToast(R.string.comment_delete_success_default);
        RxBus.getInstance().post(new CommentUpdateEvent(CommentUpdateEvent.Type.DELETE, selectedComment));
        // A comment with no id exists only locally, so removing it from the lists is all there is
        // to do.
        if (TextUtils.isEmpty(selectedComment.getCommentId())) {
            return;
        }
        if (type == 0) {
            deleteRecordingComment();
        } else if (type == 1) {
            deletePictureComment();
        }
    }

    /**
     * Sends the delete request for the selected picture comment. On completion it broadcasts a
     * PictureCommentEvent with code 2 and logs success, and on error it logs failure.
     */
    private void deletePictureComment() {
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onComplete() {
                // selectedComment is read again when the callback runs, so a comment picked in the
                // meantime is the one reported here.
                if (selectedComment != null) {
                    RxBus.getInstance().post(new PictureCommentEvent(selectedComment.getCommentId(),
                            selectedComment.getPictureId(), 2));
                    CommentTracker.logImageDelete(true);
                }
            }

            @Override
            public void onError(Throwable error) {
                CommentTracker.logImageDelete(false);
            }

            @Override
            public void onSuccess(EmptyResponse response) {
            }
        };
        api.deletePictureComment(selectedComment.getCommentId(), selectedComment.getPictureId(), observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * The recording delete uses an ApiSubscriber, which reports server errors and network errors
     * separately. Both count as a failed delete in tracking.
     */
    private void deleteRecordingComment() {
        ApiSubscriber<EmptyResponse> subscriber = new ApiSubscriber<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.comment_delete_success_default));
            }

            // onFinish broadcasts the RecordingCommentEvent and logs success. Whether it also runs
            // after an error depends on ApiSubscriber.
            @Override
            public void onFinish() {
                if (selectedComment != null) {
                    RxBus.getInstance().post(new RecordingCommentEvent(selectedComment.getCommentId(),
                            selectedComment.getRecordingId(), 2));
                    CommentTracker.logPlayDelete(true);
                }
            }

            @Override
            public void showError(int code, String message) {
                CommentTracker.logPlayDelete(false);
            }

            @Override
            public void onNetworkError() {
                CommentTracker.logPlayDelete(false);
            }
        };
        api.deleteComment(selectedComment.getCommentId(), selectedComment.getRecordingId(), subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /**
     * Ignores comments without a user id. A comment marked needResend is sent again instead of
     * opening the menu. Any other comment becomes selectedComment, and the menu is shown with
     * flags for whether the current user wrote the comment and whether the current user owns the
     * recording or picture.
     */
    public void onCommentClick(CommentItemBean comment) {
        if (comment == null) {
            return;
        }
        UserModel user = comment.getUser();
        if (user != null && !TextUtils.isEmpty(user.userID)) {
            if (comment.needResend()) {
                resendComment(comment);
            } else {
                this.selectedComment = comment;
                boolean isMine = UserManager.INSTANCE.isMe(user.userID);
                boolean isOwner = false;
                // For recordings the owner chain is not null-checked. A NullPointerException
                // anywhere in it is caught and logged, and isOwner stays false.
                try {
                    if (type == 0) {
                        isOwner = UserManager.INSTANCE.isMe(playerModel.getRecordings().getUser().userID);
                    } else if (type == 1 && pictureDetail != null && pictureDetail.user != null) {
                        isOwner = UserManager.INSTANCE.isMe(pictureDetail.user.userID);
                    }
                } catch (NullPointerException e) {
                    Logger2.e(TAG, "clickCommentItem(), getMediaSrc is null");
                }
                view.showCommentMenu(isMine, isOwner);
            }
        }
    }

    /**
     * Recordings get a reply event with the bean's recording id, pictures one with its picture id.
     */
    public void onReplyClick(CommentItemBean bean) {
        if (bean != null && bean.getUser() != null) {
            UserModel user = bean.getUser();
            if (type == 0) {
                RxBus.getInstance().post(new ReplyEvent(bean.getRecordingId(), bean.getCommentId(),
                        user.userID, user.stageName));
                CommentTracker.logPlayReply("button", recordingId, bean.getCommentId(), bean.getUserId());
            } else if (type == 1) {
                RxBus.getInstance().post(new PictureReplyEvent(bean.getPictureId(), bean.getCommentId(),
                        user.userID, user.stageName));
                CommentTracker.logImageReply("button", pictureId, bean.getCommentId(), bean.getUserId());
            }
            // Returning here keeps the error log only for a null bean or a bean without a user.
            return;
        }
        Logger2.e(TAG, "clickCommentItemReply(), bean or userbean is null");
    }

    /**
     * The bean's liked flag decides which request is sent: liked sends a like request, not liked
     * sends an unlike request. Then the copy with the same id in the other list gets the bean's
     * liked flag and like count, and the row at position is redrawn.
     */
    public void onLikeClick(CommentItemBean bean, int position) {
        if (bean == null) {
            return;
        }
        if (bean.isLiked()) {
            likeComment(bean);
        } else {
            unlikeComment(bean);
        }
        // The copies are synced right away, before the request returns, and they stay changed even
        // if the request later fails.
        String commentId = bean.getCommentId();
        if (!TextUtils.isEmpty(commentId)) {
            // keep the copy of this comment in the other list in sync
            List<CommentItemBean> beanList = bean.isHot() ? comments : hotComments;
            for (CommentItemBean comment : beanList) {
                if (comment != null && commentId.equals(comment.getCommentId())) {
                    comment.setLiked(bean.isLiked());
                    comment.setLikeCount(bean.getLikeCount());
                    break;
                }
            }
        }
        view.refreshComment(position);
    }

    /**
     * Cancels every pending request, then closes the six bus subscriptions. After this the view
     * gets no more calls. Requests added to the disposed composite later are disposed as soon as
     * they are added, so a destroyed presenter cannot be reused.
     */
    public void destroy() {
        io.reactivex.disposables.CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.dispose();
        }
        commentChangeSubscription.dispose();
        playerSubscription.dispose();
        commentOpenSubscription.dispose();
        inputSubscription.dispose();
        pictureSubscription.dispose();
        pictureOpenSubscription.dispose();
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * Negative counts are clamped. For example, -3 is stored as 0, which also marks the count as
     * loaded for the tracking handlers.
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum < 0 ? 0 : commentNum;
    }

    public int getHotCount() {
        return hotCount;
    }

    /**
     * Clamped the same way as setCommentNum, so a value passed in never drops back to the -1 "not
     * loaded" marker.
     */
    public void setHotCount(int hotCount) {
        this.hotCount = hotCount < 0 ? 0 : hotCount;
    }

    /**
     * An empty cursor means no more pages.
     */
    private void updateLoadMoreState() {
        view.showHasMore(!TextUtils.isEmpty(callback));
    }

    /**
     * Sends nothing without a network or for a comment that has no server id yet. Otherwise it
     * picks the recording or picture request by type.
     */
    private void unlikeComment(CommentItemBean bean) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(bean.getCommentId())) {
            return;
        }
        if (type == 0) {
            unlikeRecordingComment(bean);
        } else if (type == 1) {
            unlikePictureComment(bean);
        }
    }

    /**
     * The view's like state is updated in onSuccess. Success is logged in onComplete and failure
     * in onError.
     */
    private void unlikePictureComment(CommentItemBean comment) {
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                view.updateLikeState(comment);
            }

            @Override
            public void onError(Throwable error) {
                view.showLikeFailed();
                CommentTracker.logImageAction("unlike_comment", false);
            }

            @Override
            public void onComplete() {
                CommentTracker.logImageAction("unlike_comment", true);
            }
        };
        api.unlikePictureComment(comment.getCommentId(), comment.getPictureId(), observer);
        disposables.add(observer.getDisposable());
    }

    private void unlikeRecordingComment(CommentItemBean comment) {
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                view.updateLikeState(comment);
            }

            @Override
            public void onError(Throwable error) {
                view.showLikeFailed();
                CommentTracker.logPlayAction("unlike_comment", false);
            }

            @Override
            public void onComplete() {
                CommentTracker.logPlayAction("unlike_comment", true);
            }
        };
        api.unlikeComment(comment.getCommentId(), observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * The same guards as unlikeComment: no request without a network or for a comment that has no
     * id.
     */
    private void likeComment(CommentItemBean bean) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(bean.getCommentId())) {
            return;
        }
        if (type == 0) {
            likeRecordingComment(bean);
        } else if (type == 1) {
            likePictureComment(bean);
        }
    }

    /**
     * The picture like request takes the picture id before the comment id, the reverse order of
     * the picture unlike call.
     */
    private void likePictureComment(CommentItemBean comment) {
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                view.updateLikeState(comment);
            }

            @Override
            public void onError(Throwable error) {
                view.showLikeFailed();
                CommentTracker.logImageAction("like_comment", false);
            }

            @Override
            public void onComplete() {
                CommentTracker.logImageAction("like_comment", true);
            }
        };
        api.likePictureComment(comment.getPictureId(), comment.getCommentId(), (io.reactivex.Observer) observer);
        disposables.add(observer.getDisposable());
    }

    private void likeRecordingComment(CommentItemBean comment) {
        BaseObserver<EmptyResponse> observer = new BaseObserver<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                view.updateLikeState(comment);
            }

            @Override
            public void onError(Throwable error) {
                view.showLikeFailed();
                CommentTracker.logPlayAction("like_comment", false);
            }

            @Override
            public void onComplete() {
                CommentTracker.logPlayAction("like_comment", true);
            }
        };
        api.likeComment(comment.getCommentId(), observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * A comment with no reply user is resent as a new top-level comment. One with a reply user is
     * resent as a reply.
     */
    private void resendComment(CommentItemBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getReplyUser() == null) {
            resendNewComment(bean);
        } else {
            resendReply(bean);
        }
    }

    private void resendNewComment(CommentItemBean bean) {
        if (type == 0) {
            resendRecordingComment(bean);
        } else if (type == 1) {
            resendPictureComment(bean);
        }
    }

    /**
     * Posts the stored text again for the picture. The third argument is "0" here, while
     * resendPictureReply passes the comment id in that place.
     */
    private void resendPictureComment(CommentItemBean comment) {
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onSuccess(CommentItemBean result) {
                CommonUtils.showToast(R.string.comment_resend_success);
                // The server's comment takes the local fakeId and has needResend cleared before
                // the view updates it, so it can replace the failed local entry.
                result.setFakeId(comment.getFakeId());
                result.setNeedResend(false);
                view.updateComment(result);
                CommentTracker.logImageResend("add", true);
                RxBus.getInstance().post(new PictureCommentEvent(comment.getCommentId(), comment.getPictureId(), 1));
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
            }

            @Override
            public void showError(int code, String message) {
                CommonUtils.showToast(message);
                CommentTracker.logImageResend("add", false);
            }

            @Override
            public void onNetworkError() {
                CommonUtils.showToast(ResourceUtils.getString(R.string.network_error_toast));
                CommentTracker.logImageResend("add", false);
            }

            @Override
            public void onFinish() {
            }
        };
        api.postPictureComment(comment.getPictureId(), comment.getComment(), "0", subscriber);
        disposables.add(subscriber.getDisposable());
    }

    private void resendRecordingComment(CommentItemBean comment) {
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onSuccess(CommentItemBean result) {
                CommonUtils.showToast(R.string.comment_resend_success);
                result.setFakeId(comment.getFakeId());
                result.setNeedResend(false);
                view.updateComment(result);
                CommentTracker.logPlayResend("add", true);
                RxBus.getInstance().post(new RecordingCommentEvent(comment.getCommentId(), comment.getRecordingId(), 1));
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
                // Only a resent recording comment triggers the reward-task check. The picture and
                // reply resend paths do not.
                RewardTaskManager.INSTANCE.checkCommentOnce();
            }

            @Override
            public void showError(int code, String message) {
                CommonUtils.showToast(message);
                CommentTracker.logPlayResend("add", false);
            }

            @Override
            public void onNetworkError() {
                CommonUtils.showToast(ResourceUtils.getString(R.string.network_error_toast));
                CommentTracker.logPlayResend("add", false);
            }

            @Override
            public void onFinish() {
            }
        };
        // Recording comments are resent with just the recording id and text. Replies use the
        // separate replyComment call.
        api.postComment(comment.getRecordingId(), comment.getComment(), subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /**
     * The type picks the recording or picture reply path. Both return early when the comment has
     * no reply user.
     */
    private void resendReply(CommentItemBean bean) {
        if (type == 0) {
            resendRecordingReply(bean);
        } else if (type == 1) {
            resendPictureReply(bean);
        }
    }

    private void resendPictureReply(CommentItemBean comment) {
        if (comment.getReplyUser() == null) {
            return;
        }
        UserModel replyUser = comment.getReplyUser();
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onSuccess(CommentItemBean result) {
                CommonUtils.showToast(R.string.comment_resend_success);
                result.setFakeId(comment.getFakeId());
                result.setNeedResend(false);
                view.updateComment(result);
                // replyUser was already checked for null above, so this event is always posted on
                // success.
                if (replyUser != null) {
                    RxBus.getInstance().post(new PictureCommentEvent(comment.getCommentId(), comment.getPictureId(), 1));
                }
                CommentTracker.logImageResend("reply", true);
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
            }

            @Override
            public void showError(int code, String message) {
                CommonUtils.showToast(message);
                CommentTracker.logImageResend("reply", false);
            }

            @Override
            public void onNetworkError() {
                CommonUtils.showToast(R.string.network_error_toast);
                CommentTracker.logImageResend("reply", false);
            }

            @Override
            public void onFinish() {
            }
        };
        // The reply target is passed as the comment's own id in the third argument. The reply user
        // is not sent in this request.
        api.postPictureComment(comment.getPictureId(), comment.getComment(), comment.getCommentId(), subscriber);
        disposables.add(subscriber.getDisposable());
    }

    private void resendRecordingReply(CommentItemBean comment) {
        if (comment.getReplyUser() == null) {
            return;
        }
        UserModel replyUser = comment.getReplyUser();
        ApiSubscriber<CommentItemBean> subscriber = new ApiSubscriber<CommentItemBean>() {
            @Override
            public void onSuccess(CommentItemBean result) {
                CommonUtils.showToast(R.string.comment_resend_success);
                result.setFakeId(comment.getFakeId());
                result.setNeedResend(false);
                view.updateComment(result);
                if (replyUser != null) {
                    RxBus.getInstance().post(new RecordingCommentEvent(comment.getCommentId(), comment.getRecordingId(), 1));
                }
                CommentTracker.logPlayResend("reply", true);
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Comment", null);
            }

            @Override
            public void showError(int code, String message) {
                CommonUtils.showToast(message);
                CommentTracker.logPlayResend("reply", false);
            }

            @Override
            public void onNetworkError() {
                CommonUtils.showToast(R.string.network_error_toast);
                CommentTracker.logPlayResend("reply", false);
            }

            @Override
            public void onFinish() {
            }
        };
        // The recording reply sends the comment id, the reply user's id, the text and the
        // recording id.
        api.replyComment(comment.getCommentId(), replyUser.userID, comment.getComment(), comment.getRecordingId(), subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /**
     * Shows the network error in the view when offline, so callers can simply return on false.
     */
    private boolean isNetworkAvailable() {
        boolean available = NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext());
        if (!available) {
            view.showNetworkError();
        }
        return available;
    }

    /**
     * Nothing happens on start. Loading begins from the bind methods instead.
     */
    @Override
    public void start() {
    }

}
