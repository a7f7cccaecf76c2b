/*
 * A text view that sets the app's normal font, taken from Utility.getNormalAppFont, in every
 * constructor, so views built in code and views inflated from XML look the same.
 */
package com.solvezo.icalldialer.screen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.solvezo.icalldialer.screen.utils.Utility;

public class NormalTextView extends AppCompatTextView {
    public NormalTextView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * This runs after super, so the typeface set here replaces any typeface from XML attributes or
     * style; a later setTypeface call overrides it.
     */
    private void init(@NonNull Context context) {
        setTypeface(Utility.getNormalAppFont(context));

    }


    public NormalTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public NormalTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

}
