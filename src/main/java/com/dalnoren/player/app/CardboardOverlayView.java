package com.dalnoren.player.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/** Shows a message to both eyes, side by side, and fades it out. */
public class CardboardOverlayView extends LinearLayout {
    private final OverlayLabelView leftView;
    private final OverlayLabelView rightView;
    private final AlphaAnimation textFadeAnimation;

    public CardboardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // Each eye gets half the width.
        leftView = new OverlayLabelView(this, context, attrs);
        addView(leftView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        rightView = new OverlayLabelView(this, context, attrs);
        addView(rightView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        textFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        textFadeAnimation.setDuration(3000);
        textFadeAnimation.setAnimationListener(new TextFadeOutListener(this));
    }

    /** Shows the message in both eyes, then fades it out. */
    public void load(String message) {
        leftView.setLabelText(message);
        rightView.setLabelText(message);
        setTextAlpha(1.0f);
        startAnimation(textFadeAnimation);
    }

    /** Sets the alpha of the text in both eyes, from 0 to 1. */
    public void setTextAlpha(float alpha) {
        leftView.setLabelAlpha(alpha);
        rightView.setLabelAlpha(alpha);
    }
}
