package com.oz.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A tappable part of a text. With a url it opens that page in OZUserAgreementActivity (the terms
 * and privacy links); without one the spanned text is a "#hashtag" and opens its feed in
 * OZHashtagActivity. The context may be the application context, so the activity starts in a new
 * task.
 */
public class OZClickableSpan extends ClickableSpan {

    private final Context context;
    private final String url;

    public OZClickableSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        if (url == null) {
            Spanned text = (Spanned) ((TextView) widget).getText();
            // The span covers the '#' and the tag; the extra carries the bare tag.
            String hashtag = text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString();
            intent = new Intent(context, OZHashtagActivity.class);
            intent.putExtra("HASHTAG", hashtag);
        } else {
            intent = new Intent(context, OZUserAgreementActivity.class);
            intent.putExtra("URL", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
