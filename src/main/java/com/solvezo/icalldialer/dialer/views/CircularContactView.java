package com.solvezo.icalldialer.dialer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvezo.icalldialer.dialer.utils.ImageCache;

/**
 * A round contact avatar: an ImageView and, above it, a TextView, both filling this view (so a
 * resize in code resizes them). It shows one of: a letter on a solid circle, a resource centred on
 * a solid circle, a bitmap cut round, or whatever a caller draws into getImageView(). Each setter
 * clears what the others set. The letter is sized to 40% of the view unless a text size was set.
 */
public class CircularContactView extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    private boolean hasTextSize;
    // A resource is drawn inset by a fifth of the size on each side, inside its circle.
    private boolean insetImage;

    public CircularContactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularContactView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(1);
        textView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (size > 0) {
            if (!hasTextSize) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.4f);
            }
            int inset = insetImage ? size / 5 : 0;
            imageView.setPadding(inset, inset, inset, inset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * For a caller that draws into the image itself: shows the image child on no background and
     * hides the letter.
     */
    public ImageView getImageView() {
        showImage(null, false, ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextAndBackgroundColor(String text, int backgroundColor) {
        imageView.setImageDrawable(null);
        imageView.setBackground(null);
        imageView.setVisibility(GONE);
        textView.setText(text);
        textView.setBackground(circle(backgroundColor));
        textView.setVisibility(VISIBLE);
    }

    public void setTextSize(float sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextSize(int unit, float size) {
        hasTextSize = true;
        textView.setTextSize(unit, size);
    }

    /**
     * The bitmap is cut to a circle from its centred square.
     */
    public void setImageBitmap(Bitmap bitmap) {
        showImage(null, false, ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(ImageCache.getCircularBitmap(bitmap));
    }

    /**
     * The resource is centred, scaled down to fit, on a circle of backgroundColor.
     */
    public void setImageResource(int resId, int backgroundColor) {
        showImage(circle(backgroundColor), true, ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(resId);
    }

    private void showImage(ShapeDrawable background, boolean inset, ImageView.ScaleType scaleType) {
        textView.setText("");
        textView.setBackground(null);
        textView.setVisibility(GONE);
        imageView.setBackground(background);
        imageView.setScaleType(scaleType);
        imageView.setVisibility(VISIBLE);
        if (insetImage != inset) {
            insetImage = inset;
            requestLayout();
        }
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
