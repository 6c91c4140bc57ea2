/*
 * An input bar with an EditText, a checkbox that switches to a 60-character limited mode with its
 * own text color and hint, a gift image, and a send button supplied by the host. It shows itself
 * when an InputEvent of type 1 arrives on RxBus or when showInput is called. It hides 100 ms after
 * a type-0 event. A global layout listener detects the soft keyboard by comparing the window's
 * visible frame with the screen height. When the keyboard goes away, the bar clears the
 * presenter's input and hides, and keyboard changes are broadcast to registered KeyboardListeners.
 * A send click checks the length and then hands the text to presenter.validateInput.
 */
package com.lorrenia.ktvlib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.InputContract;
import com.lorrenia.ktvlib.presenter.CommentPresenter;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.quasato.general.comment.limit.LengthLimitWatcher;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommentInputView extends RelativeLayout implements InputContract.Presenter {

    @BindView(R2.id.cb_danmu)
    CheckBox mDanmuBox;
    @BindView(R2.id.edit_text)
    EditText mEditText;
    @BindView(R2.id.fl_send_container)
    FrameLayout mContainer;
    @BindView(R2.id.fl_gift_image)
    ImageView mGiftImage;

    /**
     * Supplies the saved input and decides on sends; showInput, onViewClicked and onInputDismissed
     * dereference it, so setPresenter must be called before any of them run.
     */
    private InputContract.View2 presenter;
    private GiftClickListener giftClickListener;
    // 键盘已显示
    private boolean keyboardShown = false;
    // 有layout变化的更新需要处理
    private boolean pendingVisibilityUpdate = false;
    // 是否有启动软键盘的流程
    private boolean inputVisible = false;
    // layout监听
    private KeyboardLayoutListener layoutListener = null;
    private View sendButton;
    private final boolean locked;

    /**
     * The last keyboard height that passed the visibility threshold. It is kept after the keyboard
     * hides and is reported again on the next show if that layout pass measures less.
     */
    private int keyboardHeight = 0;

    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    private int notifiedKeyboardHeight;

    /**
     * Subscribed at construction, disposed on detach and subscribed again on reattach.
     */
    private Disposable busDisposable = subscribeInputEvents();

    /**
     * Event types other than 0 and 1 are ignored. Hiding uses INVISIBLE, so the view keeps its
     * layout space.
     */
    private Disposable subscribeInputEvents() {
        return RxBus.getInstance()
            .toObservable(InputEvent.class).compose(RxCache.passThroughTransformer())
            .subscribe(new Consumer<InputEvent>() {
                @Override
                public void accept(InputEvent event) throws Exception {
                    // 0：取消输入，1：显示输入
                    switch (event.getType()) {
                        case 0:
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setVisibility(View.INVISIBLE);
                                }
                            }, 100);
                            break;
                        case 1:
                            showInput();
                            break;
                    }
                }
            });
    }

    public CommentInputView(Context context) {
        this(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * locked is final, so it must be assigned here; both shorter constructors chain to this one.
     */
    public CommentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        locked = false;
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's children become children of this RelativeLayout.
        // ButterKnife.bind must come after inflation because it looks up those ids.
        LayoutInflater.from(context).inflate(R.layout.layout_ktv_comment_input_view, this, true);
        ButterKnife.bind(this);
        setBackgroundColor(ResourceUtils.getColor(R.color.comment_input_view_background));
        // 加入限制长度的TextWatcher
        mEditText.addTextChangedListener(new LengthLimitWatcher(1000, mEditText, new LimitExceededToast()));
        // 弹幕限制
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The 60-character cap applies only while the checkbox is checked; unchecked text
                // is governed by the 1000-character LengthLimitWatcher.
                if (mDanmuBox.isChecked()) {
                    Editable editable = mEditText.getText();
                    if (editable.length() > 60) {
                        int selection = Selection.getSelectionEnd(editable);
                        // Example: pasting text up to 75 characters with the cursor at 75 keeps
                        // the first 60 characters and clamps the cursor to 60. A cursor at 10
                        // stays at 10.
                        String newString = editable.toString().substring(0, 60);
                        if (newString.length() != s.length()) {
                            showLimitToast();

                            // setText runs this watcher again with exactly 60 characters, which
                            // fails the length check above, so the recursion stops after one
                            // level.
                            mEditText.setText(newString);
                            editable = mEditText.getText();

                            int newlen = editable.length();
                            if (selection > newlen) {
                                selection = editable.length();
                            }
                            Selection.setSelection(editable, selection);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // sendButton stays null until setSendButton is called. Empty text disables it, and
                // any text enables it.
                if (null != sendButton) {
                    if (editable == null || editable.length() == 0) {
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                    }
                }
            }
        });

        mDanmuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEditText.setTextColor(ResourceUtils.getColor(R.color.st_pink));
                    // The price hint is set only for a CommentPresenter. If the gift cache lookup
                    // throws, the previous hint stays.
                    if (presenter instanceof CommentPresenter) {
                        try {
                            int danmuPrice = LiveGiftCache.getDanmuGift().gold;
                            mEditText.setHint(ResourceUtils.getString(R.string.ktv_danmu_message_hint, danmuPrice));
                        } catch (Exception ex) {
                            Logger2.error("CommentInputView", "error: " + ex.getLocalizedMessage());
                        }
                    }

                    // An event is logged only when the current activity is a LogSource and the
                    // presenter is a CommentPresenter with a room. For other presenter types the
                    // cast throws, and the empty catch swallows the exception.
                    LogRecordBean logBean = null;
                    Activity activity = StateManager.getInstance().getCurrentActivity();
                    if (activity instanceof LogSource) {
                        LogSource logSource = (LogSource) activity;
                        logBean = new LogRecordBean(logSource.getPageName(), logSource.getSourceName(), 0);
                    }

                    try {
                        CommentPresenter p = (CommentPresenter) CommentInputView.this.presenter;
                        if ((null != logBean) && (null != p) && (null != p.getRoom())) {
                            Map hashMap = new HashMap();
                            hashMap.put("room_id", p.getRoom().id);

                            EventLogger.getInstance().logEvent(logBean.getPage(), "bullet_msg", logBean.getSource(), hashMap);
                        }
                    } catch (Exception x) {

                    }
                } else {
                    // Unchecking restores the default text color and chat hint.
                    mEditText.setTextColor(ResourceUtils.getColor(R.color.comment_input_text));
                    mEditText.setHint(R.string.party_room_chat_button_tip);
                }
            }
        });
        mGiftImage.setOnClickListener(v -> onGiftClicked(v));
    }

    private void onGiftClicked(View v) {
        if (giftClickListener != null) {
            giftClickListener.onClick(v);
        }
    }

    private void showLimitToast() {
        ToastUtilsKt.showToastResId(R.string.party_bullet_limited_exceed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding ensures that a reattach never leaves two layout listeners
        // registered.
        removeLayoutListener();
        addLayoutListener();
        // On first attach the subscription made by the field initializer is still live. It is
        // replaced only after a detach has disposed it.
        if (busDisposable.isDisposed()) {
            busDisposable = subscribeInputEvents();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super.onDetachedFromWindow, while this view's
        // ViewTreeObserver is still the one it was added to.
        removeLayoutListener();
        // Subscribed again on reattach; see busDisposable.
        busDisposable.dispose();
        super.onDetachedFromWindow();
    }

    private void addLayoutListener() {
        // The null check keeps at most one listener registered. Each new instance starts with an
        // empty height cache.
        if (layoutListener == null) {
            layoutListener = new KeyboardLayoutListener();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void removeLayoutListener() {
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    @Override
    public void setPresenter(InputContract.View2 presenter) {
        this.presenter = presenter;
    }

    /**
     * inputVisible is set first so that the layout listener starts reacting. The presenter's saved
     * text is restored and the cursor is moved to the end.
     */
    public void showInput() {
        inputVisible = true;
        if (mEditText != null) {
            String input = presenter.currentInput();
            mEditText.setText(input);
            if (!TextUtils.isEmpty(input)) {
                mEditText.setSelection(mEditText.getText().toString().length());
            }
            KeyboardUtils.showKeyboard(mEditText);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setInput(String hint) {
        // The argument only sets the hint; the text itself comes from the presenter through
        // showInput.
        showInput();
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    @Override
    public void showInputError(String hint) {
        // Checking the box first runs its listener (color change, price hint, logging), and then
        // the given hint replaces the price hint.
        mDanmuBox.setChecked(true);
        showInput();
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    @Override
    public boolean isInputValid() {
        // Here "valid" means only that the limited-mode checkbox is checked.
        return mDanmuBox.isChecked();
    }

    @Override
    public void submitInput() {
        if (mEditText != null) {
            // Clearing the text fires afterTextChanged, which disables the send button.
            mEditText.setText("");
            mEditText.setHint(R.string.party_room_chat_button_tip);
        }
    }

    @Override
    public void showHint(String text) {
        ToastUtilsKt.showToast(text);
    }

    @Override
    public String getInputContent() {
        if (mEditText != null && mEditText.getText() != null) {
            return mEditText.getText().toString();
        } else {
            return "";
        }
    }

    @OnClick(R2.id.fl_send_container)
    void onViewClicked(View view) {
        Editable message = mEditText.getText();
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Text typed while unchecked is not truncated when the box is later checked, so the
        // 60-character limit is checked again here before sending.
        if (mDanmuBox.isChecked() && message.toString().length() > 60) {
            showLimitToast();
            return;
        }
        // The presenter decides what happens to the message. A true result unchecks the box, which
        // restores the normal color and hint.
        boolean shouldAnim = presenter.validateInput(message.toString());
        if (shouldAnim) {
            mDanmuBox.setChecked(false);
        }
    }

    public void onInputDismissed() {
        presenter.clearInput();
    }

    public void setSendButton(View sendButton) {
        // Call this once per view: addView throws if the given view already has a parent.
        this.sendButton = sendButton;

        mContainer.addView(sendButton);
    }

    /**
     * The bar is shown only when the keyboard is up and the view has been measured (height not 0).
     * Otherwise the presenter's input is cleared, the bar is hidden, and inputVisible is reset so
     * the layout listener stays idle until the next showInput.
     */
    private void updateVisibility() {
        if (keyboardShown) {
            if (getHeight() != 0) {
                setVisibility(View.VISIBLE);
            }
        } else {
            onInputDismissed();
            inputVisible = false;
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called explicitly. It routes the IME send action or the Enter key to the send
     * container's click, so both take the same path as a tap, including the debounce.
     */
    public void initEditorAction() {
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((actionId == EditorInfo.IME_ACTION_SEND))
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    mContainer.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnGiftImageClickListener(GiftClickListener listener) {
        giftClickListener = listener;
    }

    /**
     * Listeners are never removed. Null entries are allowed and are skipped when notifying.
     */
    public void addKeyboardListener(final KeyboardListener callback) {
        listeners.add(callback);
    }

    private void notifyKeyboardHeight(final int keyboardHeight) {
        notifiedKeyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int cachedBarHeight = 0;
        private Rect visibleFrame = new Rect();

        private int computeKeyboardHeight() {
            // The screen height is computed once per listener instance, so a later change to the
            // navigation bar flag takes effect only after a reattach creates a new listener.
            if (cachedBarHeight > 0) {
                return cachedBarHeight;
            }
            // 导航栏隐藏时取真实屏幕高度
            if ((getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                cachedBarHeight = ScreenUtils.getScreenHeight();
            } else {
                cachedBarHeight = ScreenUtils.getRealScreenHeight();
            }
            return cachedBarHeight;
        }

        @Override
        public void onGlobalLayout() {
            if (!inputVisible) {
                return;
            }
            // 获取visible区域，进而计算键盘高度
            getWindowVisibleDisplayFrame(visibleFrame);
            // Despite the method name, this value is the screen height and not a keyboard height.
            int screenHeight = computeKeyboardHeight();
            // Example: with a screen height of 2000 and a visible bottom of 1200, the height is
            // 800, above the threshold of 2000/5 = 400, so the keyboard counts as shown. A bottom
            // of 1900 gives 100, which counts as hidden.
            int keyboardHeight = screenHeight - visibleFrame.bottom;

            // 键盘显示了刷新高度，并处理待更新的显示状态
            boolean visible = Math.abs(keyboardHeight) > screenHeight / 5;
            if (visible) {
                CommentInputView.this.keyboardHeight = keyboardHeight;
            }
            // Applies the recheck scheduled on the pass where the keyboard appeared, when
            // getHeight may now be nonzero so that updateVisibility can show the view.
            if (pendingVisibilityUpdate) {
                updateVisibility();
                pendingVisibilityUpdate = false;
            }

            // 状态切换刷新
            if (visible != keyboardShown) {
                keyboardShown = visible;
                updateVisibility();
                if (keyboardShown) {
                    // A second updateVisibility is scheduled for the next layout pass because the
                    // first one may have been skipped while the height was 0.
                    pendingVisibilityUpdate = true;
                    notifyKeyboardHeight(CommentInputView.this.keyboardHeight);
                } else {
                    // Hiding the keyboard always leaves limited mode, which triggers the checkbox
                    // listener's reset.
                    mDanmuBox.setChecked(false);
                    notifyKeyboardHidden();
                }
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    /**
     * Type 0 hides the bar after 100 ms, and type 1 shows it; the subscriber ignores any other
     * value.
     */
    public static class InputEvent {

        private int type;

        public InputEvent(int eventType) {
            type = eventType;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Passed to LengthLimitWatcher together with the 1000-character limit as its Runnable.
     */
    private static class LimitExceededToast implements Runnable {
        @Override
        public void run() {
            ToastUtilsKt.showToastResId(R.string.comment_limited_exceed);
        }
    }

    public interface GiftClickListener {
        public void onClick(View v);
    }
}
