/*
 * Builds its children in code: a centred white 16sp label and a 24dp progress bar that starts
 * gone. showLoading and hideLoading swap which one shows and toggle enabled; the label setters and
 * getText act on the label alone, so text set while loading shows once loading ends.
 */
package com.valmelor.sdk.plugin.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button with a text label and a progress indicator. While loading, the indicator takes the
 * label's place and the button is disabled.
 */
public class LoadingButton extends FrameLayout {

    private final TextView mLabel;
    private final ProgressBar mProgress;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        // 24dp in pixels for this display, e.g. 48 px at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setLabel(@StringRes int resId) {
        mLabel.setText(resId);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public CharSequence getText() {
        return mLabel.getText();
    }

    public void setText(CharSequence text) {
        mLabel.setText(text);
    }

    public void showLoading() {
        // INVISIBLE rather than GONE, so the label still takes its space and a button sized to its
        // content keeps its width.
        mLabel.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // Disabled, the button ignores clicks until hideLoading enables it again.
        setEnabled(false);
    }

    public void hideLoading() {
        mProgress.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);
        setEnabled(true);
    }
}
