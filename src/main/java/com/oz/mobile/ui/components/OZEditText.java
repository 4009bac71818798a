/*
 * Extends AppCompatEditText without changing any behavior; each of the three constructors only
 * passes its arguments to the matching superclass constructor.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field, used in the sign-up forms.
 */
public class OZEditText extends AppCompatEditText {

    public OZEditText(Context context) {
        super(context);
    }

    public OZEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
