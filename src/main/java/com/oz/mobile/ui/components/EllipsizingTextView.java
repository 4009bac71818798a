/*
 * Keeps the caller's full text and, before a draw that follows a change of text, max lines or
 * ellipsize mode, replaces the shown text with a copy cut to maxLines that ends in an ellipsis.
 * onTextChanged records each new full text and sets stale, unless the change comes from resetText
 * itself, which programmaticChange marks. onDraw runs resetText only while stale is set. Line
 * counts come from StaticLayout, using the view's paint, its width minus padding and its line
 * spacing.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that cuts its text after maxLines and ends it with an ellipsis when the ellipsize mode
 * is END. Setting maxLines to Integer.MAX_VALUE and the mode to null shows the whole text again.
 */
public class EllipsizingTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    /**
     * The untrimmed text; every cut starts again from here, so repeated trimming never shortens an
     * already shortened text.
     */
    private CharSequence fullText = "";
    private int maxLines = Integer.MAX_VALUE;
    private boolean stale;
    /**
     * True only while resetText calls setText, so onTextChanged does not replace fullText with the
     * cut copy.
     */
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
        restoreAttributeState();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        restoreAttributeState();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        restoreAttributeState();
    }

    private void restoreAttributeState() {
        // Field initializers run after the super constructor returns, wiping any text or maxLines
        // the overrides may have recorded during it, so both are read back here.
        fullText = getText().toString();
        int lines = getMaxLines();
        // A result of -1 is treated as no limit, the same as Integer.MAX_VALUE.
        maxLines = lines != -1 ? lines : Integer.MAX_VALUE;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        stale = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
        stale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullText = text.toString();
            stale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cut needs the view's width, which is only known once the view has been laid out, so
        // it is done at draw time.
        if (stale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        CharSequence workingText = fullText;
        // Before layout this is zero or less, and the text is then shown in full.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (getEllipsize() == TextUtils.TruncateAt.END && maxLines != Integer.MAX_VALUE && width > 0) {
            Layout layout = createWorkingLayout(workingText, width);
            if (layout.getLineCount() > maxLines) {
                // Keeps the text up to the end of the last allowed line: with maxLines 2 and a
                // 4-line layout, getLineEnd(1) is the end of line two.
                String cut = fullText.subSequence(0, layout.getLineEnd(maxLines - 1)).toString().trim();
                // Words are dropped from the end until the text and the ellipsis fit.
                while (cut.length() > 0 && createWorkingLayout(cut + ELLIPSIS, width).getLineCount() > maxLines) {
                    int lastSpace = cut.lastIndexOf(' ');
                    // "one two three" loses "three", then "two"; with no space after index 0 one
                    // character goes at a time, and at empty only the ellipsis is left.
                    cut = lastSpace > 0 ? cut.substring(0, lastSpace) : cut.substring(0, cut.length() - 1);
                }
                workingText = cut + ELLIPSIS;
            }
        }
        // Skipping setText when nothing changed avoids starting another layout and draw pass.
        if (!workingText.toString().equals(getText().toString())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        stale = false;
    }

    private Layout createWorkingLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
