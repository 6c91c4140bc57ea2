package com.lorrenia.quasato.comment.input.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.input.CommentInputContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The comment bar under a detail page: a text field and the send button that the page adds. It is
 * the comment input presenter's view: the presenter tells it the hint (comment or reply to whom),
 * clears it after a post and shows errors; a tap on send hands the text to the presenter.
 */
public class InputView extends LinearLayout implements CommentInputContract.View {

    /** Posted when the page hid the keyboard (state 0): the bar gives up its focus. */
    public static class InputEvent {
        public final int state;

        public InputEvent(int state) {
            this.state = state;
        }
    }

    public interface SoftInputListener {
        void onShow();

        void onHide();
    }

    private final EditText editText;
    private CommentInputContract.Presenter presenter;
    private SoftInputListener softInputListener;
    private Disposable inputEvents;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setHint(R.string.player_comment_input_hint);
        editText.setMaxLines(4);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (softInputListener == null) return;
            if (hasFocus) softInputListener.onShow();
            else softInputListener.onHide();
        });
    }

    public void setPresenter(CommentInputContract.Presenter presenter) {
        this.presenter = presenter;
        CharSequence draft = presenter != null ? presenter.getDraft() : null;
        if (!TextUtils.isEmpty(draft)) editText.setText(draft);
    }

    public void setSoftInputListener(SoftInputListener listener) {
        this.softInputListener = listener;
    }

    public View createSendButton() {
        TextView send = new TextView(getContext());
        send.setText(R.string.player_comment_send);
        send.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        send.setPadding(pad, pad, pad, pad);
        return send;
    }

    /** The send button hands the text to the presenter; an empty text is not sent. */
    public void addSendButton(View button) {
        button.setOnClickListener(v -> {
            CharSequence content = getInputContent();
            if (presenter != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.toString().trim())) {
                presenter.sendComment(content.toString());
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Closes the keyboard and leaves the field; the draft stays in the presenter. */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
        if (presenter != null) presenter.saveDraft();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inputEvents = RxBus.getInstance().toObservable(InputEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.state == 0) hideInput();
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (inputEvents != null) inputEvents.dispose();
        super.onDetachedFromWindow();
    }

    @Override
    public void clearInput() {
        editText.setText("");
    }

    @Override
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void showReplyHint(String replyUsername, String parentId) {
        editText.setHint(getResources().getString(R.string.player_comment_reply_hint, replyUsername));
        editText.requestFocus();
    }

    @Override
    public void resetState() {
        editText.setHint(R.string.player_comment_input_hint);
    }

    @Override
    public void showError(String message) {
        if (!TextUtils.isEmpty(message)) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPostSuccess() {
        clearInput();
        hideInput();
    }

    @Override
    public CharSequence getInputContent() {
        return editText.getText();
    }
}
