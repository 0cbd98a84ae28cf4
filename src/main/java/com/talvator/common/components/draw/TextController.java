/*
 * Hosts one reusable EditText that showEditText places near a requested point, animates in, and
 * then focuses with the soft keyboard. Placement keeps the field within the left half and the top
 * 40 percent of the layout. removeAllViews, which showEditText calls first, cancels any pending
 * focus and hides the keyboard before clearing the children.
 */
package com.talvator.common.components.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talvator.common.utils.KeyboardUtils;

@SuppressLint("ClickableViewAccessibility")
public class TextController extends RelativeLayout {
    private EditText editText;
    /**
     * Runs 200 ms after the field is shown. getContext must be an Activity for the keyboard call.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                editText.requestFocus();
                KeyboardUtils.showKeyboard((Activity) getContext(), editText);
            }
        }
    };

    public TextController(Context context) {
        super(context);
    }

    public TextController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText showEditText(String text, float x, float y, float highlightRadius, int textColor) {
        removeAllViews();

        if (null == editText) {
            editText = new EditText(getContext());
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(textColor);

        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
        // Field width is half the layout's current width, in integer px.
        editText.setWidth(getWidth() / 2);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        ViewGroup.MarginLayoutParams mllp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The caps use integer division: a 1005-px-tall layout caps marginY at 402.
        if (x > getWidth() / 2) {
            x = getWidth() / 2;
        }
        float marginY = y;
        if (y > getHeight() * 4 / 10) {
            marginY = getHeight() * 4 / 10;
        }
        mllp.setMargins((int) x, (int) marginY, 0, 0);
        LayoutParams lp = new LayoutParams(mllp);
        // slide in from the requested position to the clamped one
        float offsetY = y - marginY;
        addView(editText, lp);
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1);
        // Starts offsetY px below its final place. For example, y 700 in a 1000-px layout lands at
        // 400 and slides up 300 px, while growing from its top-left corner.
        TranslateAnimation ta = new TranslateAnimation(0, 0, offsetY, 0);
        as.addAnimation(sa);
        as.addAnimation(ta);
        as.setDuration(300);
        editText.startAnimation(as);

        // Delayed so focus and the keyboard follow the start of the animation. Any earlier pending
        // request was already removed by removeAllViews.
        editText.postDelayed(focusRunnable, 200);
        return editText;
    }

    @Override
    public void removeAllViews() {
        if (editText != null) {
            // Stops a focus request still queued from a previous showEditText call, so it cannot
            // reopen the keyboard after removal.
            editText.removeCallbacks(focusRunnable);
            KeyboardUtils.hideKeyboard((Activity) getContext(), editText);
        }
        super.removeAllViews();
    }

}
