/*
 * Shows a full-screen popup with confirm and cancel buttons. It is built once in the constructor
 * from confirm_popup and customized through setters before showAtLocation. Both buttons report to
 * one OnClickListener, which must be set before either is tapped, and neither button dismisses the
 * popup itself. setBrandedHeader reshapes the dialog for a channel: it shows a brand-colored logo
 * box with the channel icon, hides the body icon and fixes the content height. Calling setBodyIcon
 * after it shows the body icon again.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

public class OZConfirmPopupWindow extends PopupWindow {

  private Context context;
  private View popupView;
  private LayoutInflater inflater;
  private OnClickListener listener;
  private Typeface fontSemiBoldCondensed;
  private Typeface fontRegularCondensed;
  private AQuery aQuery;

  public interface OnClickListener {
    void onCancelClicked();

    void onConfirmClicked();
  }

  public OZConfirmPopupWindow(LayoutInflater inflater, Context context) {
    super();
    this.inflater = inflater;
    this.context = context;
    fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getApplicationContext().getAssets(),
        this.context.getString(R.string.font_semi_bold_condensed));
    fontRegularCondensed = Typeface.createFromAsset(this.context.getApplicationContext().getAssets(),
        this.context.getString(R.string.font_regular_condensed));
    // Fonts are loaded before init, so they are ready when setTextContent applies them.
    init();
  }

  /**
   * Lets a tap on the full-screen background layer dismiss the popup; the content box made
   * clickable in init keeps taps inside the dialog from reaching the background.
   */
  public void dismissByClickingOutSideOfWindow() {
    RelativeLayout backgroundRelativeLayout =
        (RelativeLayout) popupView.findViewById(R.id.confirm_popup_background);
    backgroundRelativeLayout.setOnClickListener(new OZDismissOnClickListener());
  }

  private void init() {
    popupView = inflater.inflate(R.layout.confirm_popup, null);
    aQuery = new AQuery(popupView);

    setContentView(popupView);
    // Covering the whole screen lets the background layer catch taps outside the content. The
    // popup stays non-focusable, so key events keep going to the window underneath.
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setFocusable(false);
    setBackgroundDrawable(this.context.getResources().getDrawable(R.color.series_header_image_shader));
    setAnimationStyle(R.style.popup_animation);

    Button cancelButton = (Button) popupView.findViewById(R.id.btn_popup_cancel);
    cancelButton.setOnClickListener(new OZCancelOnClickListener());
    Button confirmButton = (Button) popupView.findViewById(R.id.btn_popup_confirm);
    // Each button only calls the listener; hiding the popup is up to the caller.
    confirmButton.setOnClickListener(new OZConfirmOnClickListener());

    RelativeLayout contentWrapper = (RelativeLayout) popupView.findViewById(R.id.content);
    contentWrapper.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {} // Do nothing (block onClick event from bubbling up)
    });
  }

  public void setBodyIcon(Drawable drawable) {
    aQuery.id(R.id.confirm_body_icon).image(drawable).visibility(View.VISIBLE);
  }

  public void setBrandedButtons(Channel channel) {
    int backgroundColor = OZUtils.colorStringToColor(channel.getBrandColor());
    Button confirmButton = (Button) popupView.findViewById(R.id.btn_popup_confirm);
    confirmButton.setBackground(new ColorDrawable(backgroundColor));
  }

  public void setBrandedHeader(Channel channel) {
    int backgroundColor = OZUtils.colorStringToColor(channel.getBrandColor());
    RelativeLayout relativeLayout =
        (RelativeLayout) popupView.findViewById(R.id.confirm_logo_box);
    relativeLayout.setVisibility(View.VISIBLE);
    relativeLayout.setBackground(new ColorDrawable(backgroundColor));

    // The channel icon URL is passed through OZCloudinaryUtil.transform with w_128 before it is
    // loaded.
    String url = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

    aQuery.id(R.id.confirm_popup_icon).image(url);
    aQuery.id(R.id.confirm_body_icon).visibility(View.GONE);

    RelativeLayout confirmContent = (RelativeLayout) popupView.findViewById(R.id.content);
    // New layout parameters replace those from XML, so any RelativeLayout rules and margins on the
    // content box are dropped. The height of 400 is in pixels, not dp.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
    confirmContent.setLayoutParams(layoutParams);
  }

  public void setButtonLabels(String confirmLabel, String cancelLabel) {
    Button confirmButton = (Button) popupView.findViewById(R.id.btn_popup_confirm);
    // Empty labels fall back to the default confirm and cancel strings. Null labels are not
    // accepted because isEmpty is called on them.
    confirmButton.setText(confirmLabel.isEmpty() ? this.context.getResources().getString(R.string.popup_confirm_button) : confirmLabel);
    Button cancelButton = (Button) popupView.findViewById(R.id.btn_popup_cancel);
    cancelButton.setText(cancelLabel.isEmpty() ? this.context.getResources().getString(R.string.popup_cancel_button) : cancelLabel);
  }

  /**
   * Changes colors only; unlike the alert popup, the buttons keep the font from the layout.
   */
  public void setButtonTextColors(int confirm, int cancel) {
    Button confirmButton = (Button) popupView.findViewById(R.id.btn_popup_confirm);
    confirmButton.setTextColor(confirm);
    Button cancelButton = (Button) popupView.findViewById(R.id.btn_popup_cancel);
    cancelButton.setTextColor(cancel);
  }

  public void setOnClickListener(OnClickListener listener) {
    this.listener = listener;
  }

  public void setTextContent(String popupTitle, String popupText) {
    aQuery.id(R.id.confirm_popup_title).text(popupTitle).typeface(fontSemiBoldCondensed);
    aQuery.id(R.id.confirm_popup_text).text(popupText).typeface(fontRegularCondensed);
  }

  /**
   * Uses popupView as the parent argument, so callers pass only gravity and offsets.
   */
  public void showAtLocation(int gravity, int x, int y) {
    showAtLocation(popupView, gravity, x, y);
  }

  private class OZCancelOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
      listener.onCancelClicked();
    }
  }

  private class OZConfirmOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
      listener.onConfirmClicked();
    }
  }

  private class OZDismissOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
      dismiss();
    }
  }
}
