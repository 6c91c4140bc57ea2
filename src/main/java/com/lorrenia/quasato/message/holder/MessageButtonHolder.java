/*
 * A message row whose button switches between join, follow and following looks: setState restyles
 * the button only when the state changes. computeMinWidth measures the three labels once and
 * caches the result, so the button keeps one width in every state and only the first setState call
 * pays for the measuring.
 */
package com.lorrenia.quasato.message.holder;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import butterknife.BindView;

import com.lorrenia.common.view.QuasaToButton;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;

public class MessageButtonHolder extends MessageEmptyHolder {
    @BindView(R.id.item_message_text_view)
    public QuasaToButton tvButton;
    /**
     * Starts null, so the first call with any state goes on to style the button.
     */
    private ButtonState currentState = null;
    /**
     * Zero means not measured yet; computeMinWidth fills it on its first run and reuses it after
     * that.
     */
    private float cachedMinWidth = 0;

    public MessageButtonHolder(View convertView) {
        super(convertView);

    }


    public void setState(ButtonState state) {
        // The same state again changes nothing, so the text size and enabled flags set earlier
        // stay as they are.
        if (currentState == state) {
            return;
        }
        // getMinWidth is an int and the cached width a float, so a fractional width such as 84.5
        // never equals 84 and setMinWidth runs on each state change.
        if (tvButton.getMinWidth() != computeMinWidth()) {
            tvButton.setMinWidth((int) computeMinWidth());
        }
        // Every state shares the gray style; only the text size, clickability and label differ.
        tvButton.setStyle(QuasaToButton.Style.getGray());
        currentState = state;
        switch (currentState) {
            case JOIN:
                tvButton.setTextSize(12);
                tvButton.setClickAble(true);
                tvButton.setEnabled(true);
                tvButton.setText(R.string.join);
                break;
            case FOLLOW:
                tvButton.setTextSize(10);
                tvButton.setClickAble(true);
                tvButton.setEnabled(true);
                tvButton.setText(R.string.FOLLOW);
                break;
            case FOLLOWING:
                tvButton.setTextSize(10);
                // Only FOLLOWING turns both clickability and enabled off.
                tvButton.setClickAble(false);
                tvButton.setEnabled(false);
                tvButton.setText(R.string.FOLLOWING);
                break;
        }

    }

    // Widest of the three labels plus padding, so the button keeps one width in every state.
    private float computeMinWidth() {
        if (cachedMinWidth == 0) {
            // Measures at 10sp (12sp for the JOIN label), which changes the button's own text size. Each setState branch
            // then sets the size again.
            tvButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            TextPaint paint = tvButton.getPaint();
            float followingWidth = paint.measureText(ResourceUtils.getString(R.string.FOLLOWING));
            float followWidth = paint.measureText(ResourceUtils.getString(R.string.FOLLOW));
            tvButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            float joinWidth = paint.measureText(ResourceUtils.getString(R.string.join));
            // Example: labels of 40, 52 and 48 px give 52, and 12 px of padding on each side makes
            // a cached width of 76.
            float textWidth = Math.max(Math.max(followingWidth, followWidth), joinWidth);
            cachedMinWidth = textWidth + tvButton.getPaddingLeft() + tvButton.getPaddingRight();
        }
        return cachedMinWidth;
    }



    public enum ButtonState {
        FOLLOW,
        FOLLOWING,
        JOIN
    }
}
