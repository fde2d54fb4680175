package com.valmelor.support.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The plugin's card, as its layouts name it: the support library's CardView.
 */
public class CardView extends android.support.v7.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
