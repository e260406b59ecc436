package com.dalnoren.player.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Simple ViewGroup for displaying icons and text for the overlay view. */
class OverlayLabelView extends ViewGroup {
    private final ImageView icon;
    private final TextView label;
    /** Horizontal offset of the icon and label, as a fraction of the width. */
    private float offset;
    final CardboardOverlayView overlay;

    public OverlayLabelView(CardboardOverlayView overlay,Context context, AttributeSet attrs) {
        super(context, attrs);
        this.overlay = overlay;

        // Icon and label share the same attributes.
        icon = new ImageView(context, attrs);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setAdjustViewBounds(true);
        addView(icon);

        label = new TextView(context, attrs);
        // Sized in dip so the text scales with screen density.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        Typeface typeface = label.getTypeface();
        label.setTypeface(typeface, Typeface.BOLD);

        label.setGravity(Gravity.CENTER);
        label.setShadowLayer(3f, 0, 0, Color.DKGRAY);  // Give the text a shadow.
        addView(label);
    }

    /** Sets the alpha of the label view, from 0 to 1. */
    public void setLabelAlpha(float alpha) {
        // Only the label fades. The icon keeps its alpha.
        label.setAlpha(alpha);
    }

    /** Sets the color of the text and icon. */
    public void setLabelColor(int color) {
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    /** Sets text to be displayed in label. */
    public void setLabelText(String text) {
        label.setText(text);
    }

    /** Sets the horizontal offset of the icon and label. */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Icon: 0.12 of width and height, top at about 0.37 of the height. Label: full width, from
     * 0.52 of the height down to the bottom, since 0.52 + 0.48 = 1. For example, a 1000 x 800 view
     * with offset 0 gives the icon about x 440-560, y 296-392, and the label y 416-800.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Compute layout as fractions of the ViewGroup size.
        final float ICON_WIDTH = 240 / 2000f;
        final float ICON_HEIGHT = 240 / 2000f;
        final float ICON_OFFSET_X = 0.44f;
        final float ICON_OFFSET_Y = -140 / 2000f;
        final float LABEL_WIDTH = 1f;
        final float LABEL_HEIGHT = 1f - 0.52f;
        final float LABEL_OFFSET_X = 0f;
        final float LABEL_OFFSET_Y = 0.08f;

        // Actual positions depend on the size of the view.
        int width = right - left;
        int height = bottom - top;

        // offset shifts icon and label by the same fraction of the width. A nonzero offset pushes
        // the full-width label past an edge.
        int iconLeft = (int) (width * (offset + ICON_OFFSET_X));
        int iconTop = (int) (height * (0.44f + ICON_OFFSET_Y));
        int iconRight = (int) (iconLeft + width * ICON_WIDTH);
        int iconBottom = (int) (iconTop + height * ICON_HEIGHT);
        icon.layout(iconLeft, iconTop, iconRight, iconBottom);

        float labelLeft = width * (offset + LABEL_OFFSET_X);
        float labelTop = height * (0.44f + LABEL_OFFSET_Y);
        int labelRight = (int) (labelLeft + width * LABEL_WIDTH);
        int labelBottom = (int) (labelTop + height * LABEL_HEIGHT);
        label.layout((int) labelLeft, (int) labelTop, labelRight, labelBottom);
    }
}
