/*
 * Shows a full-screen alert popup with a single button. The content is inflated once in init and
 * filled in through setters before showAtLocation displays it. The two-argument constructor
 * inflates alert_popup; init also accepts another layout, which must contain the same view ids
 * used here. Button taps go to the OnClickListener given through setOnClickListener, which must be
 * set before the first tap. Dismissing on a tap outside the content box is turned on only by
 * calling dismissByClickingOutSideOfWindow.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

public class OZAlertPopupWindow extends PopupWindow {

  private View popupView;
  /**
   * Receives confirm taps; it stays null until setOnClickListener is called.
   */
  private OnClickListener listener;
  private Typeface fontSemiBoldCondensed;
  private Typeface fontRegularCondensed;
  private Context context;
  /**
   * Bound to popupView, it looks up child views by id and sets text, typeface, image and
   * visibility in one chain.
   */
  private AQuery aQuery;

  public interface OnClickListener {
    void onConfirmClicked();
  }

  public OZAlertPopupWindow() {
    super();
  }

  public OZAlertPopupWindow(LayoutInflater inflater, Context context) {
    init(R.layout.alert_popup, inflater, context);
  }

  /**
   * Makes the full-screen background layer dismiss the popup when tapped. It reads popupView, so
   * init must have run. Taps inside the content box don't reach the background because init makes
   * that box clickable.
   */
  public void dismissByClickingOutSideOfWindow() {
    RelativeLayout backgroundRelativeLayout =
        (RelativeLayout) popupView.findViewById(R.id.alert_popup_background);
    backgroundRelativeLayout.setOnClickListener(new OZDismissOnClickListener());
  }

  /**
   * Returns the inflated view so a caller passing its own layout can reach its children.
   */
  public View init(int layoutResourceId, LayoutInflater inflater, Context context) {

    this.context = context;

    fontSemiBoldCondensed = Typeface.createFromAsset(
        this.context.getApplicationContext().getAssets(),
        this.context.getString(R.string.font_semi_bold_condensed));
    fontRegularCondensed = Typeface.createFromAsset(
        this.context.getApplicationContext().getAssets(),
        this.context.getString(R.string.font_regular_condensed));

    // Inflated with a null parent, so the root layout parameters from XML are not applied; the
    // MATCH_PARENT size set below defines the popup's area.
    popupView = inflater.inflate(layoutResourceId, null);
    aQuery = new AQuery(popupView);

    setContentView(popupView);
    // The popup covers the whole screen so the background layer can catch taps outside the content
    // box. Because it is not focusable, key events keep going to the window underneath.
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setFocusable(false);
    setBackgroundDrawable(this.context.getResources().getDrawable(R.color.transparent));
    setAnimationStyle(R.style.popup_animation);

    Button confirmButton = (Button) popupView.findViewById(R.id.alert_popup_button);
    // The button only forwards to the listener; closing the popup after a confirm is left to the
    // caller.
    confirmButton.setOnClickListener(new OZConfirmOnClickListener());

    RelativeLayout contentWrapper = (RelativeLayout) popupView.findViewById(R.id.content);
    contentWrapper.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {} // Do nothing (block onClick event from bubbling up)
    });

    return popupView;
  }

  public void setBrandedButtons(Channel channel) {
    int backgroundColor = OZUtils.colorStringToColor(channel.getBrandColor());
    Button confirmButton = (Button) popupView.findViewById(R.id.alert_popup_button);
    confirmButton.setBackground(new ColorDrawable(backgroundColor));

  }

  public void setButtonBackgroundColor(int color) {
    Button confirmButton = (Button) popupView.findViewById(R.id.alert_popup_button);
    confirmButton.setBackground(new ColorDrawable(color));
  }

  public void setButtonLabel(String confirmLabel) {
    Button confirmButton = (Button) popupView.findViewById(R.id.alert_popup_button);
    // An empty label falls back to the popup_ok_button string. A null label is not accepted
    // because isEmpty is called on it.
    confirmButton.setText(confirmLabel.isEmpty() ? this.context.getResources().getString(R.string.popup_ok_button) : confirmLabel);
  }

  public void setButtonTextColor(int color) {
    Button confirmButton = (Button) popupView.findViewById(R.id.alert_popup_button);
    // Also switches the button to the semi-bold font, so a caller that sets only the color still
    // gets the styled label.
    confirmButton.setTypeface(fontSemiBoldCondensed);
    confirmButton.setTextColor(color);
  }

  public void setIcon(Drawable drawable) {
    // The icon view is made visible here, so one call is enough to show it.
    aQuery.id(R.id.alert_popup_icon).image(drawable).visibility(View.VISIBLE);

  }

  public void setOnClickListener(OnClickListener listener) {
    this.listener = listener;
  }

  public void setTextContent(String popupTitle, String popupText) {
    aQuery.id(R.id.alert_popup_title).text(popupTitle).typeface(fontSemiBoldCondensed);
    aQuery.id(R.id.alert_popup_text).text(popupText).typeface(fontRegularCondensed);
  }

  /**
   * Variant for text with spans such as links. It works on the TextView directly because a
   * movement method has to be set on it.
   */
  public void setTextContent(String popupTitle, SpannableString popupText) {
    aQuery.id(R.id.alert_popup_title).text(popupTitle).typeface(fontSemiBoldCondensed);
    TextView alertPopupText = (TextView) popupView.findViewById(R.id.alert_popup_text);
    alertPopupText.setText(popupText);
    alertPopupText.setTypeface(fontRegularCondensed);
    alertPopupText.setMovementMethod(LinkMovementMethod.getInstance()); // Apply a movement
                                                                        // method to be able to
                                                                        // click on the URL.
  }

  /**
   * Passes the popup's own view as the parent argument, so callers give only gravity and offsets;
   * init must have run first.
   */
  public void showAtLocation(int gravity, int x, int y) {
    showAtLocation(popupView, gravity, x, y);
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
