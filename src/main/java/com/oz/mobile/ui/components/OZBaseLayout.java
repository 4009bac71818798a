/*
 * Wraps a screen's content in base_layout and installs its toolbar as the hosting activity's
 * support action bar. The toolbar is chosen when inflation finishes: channel and main activities
 * get the hideable toolbar with the header shown, and all others get the main toolbar. After that,
 * one of the init overloads must be called. The overloads that take colors or icons set those
 * first and then reach the plain init, which also colors the status bar.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.util.OZUtils;

public class OZBaseLayout extends LinearLayout {

  private OZBaseActivity activity;
  private Context context;
  private Typeface fontSemiBoldCondensed;
  private Toolbar toolbar;
  private TextView toolbarTitle;
  /**
   * Stored for callers; nothing in this class reads it.
   */
  private boolean touchDisabled;
  /**
   * Zero means no color has been given, and setActionBarColor then reads colorPrimary from the
   * theme instead. A color passed explicitly as 0 is treated the same way.
   */
  private int toolbarColor;

  public OZBaseLayout(Context context) {
    super(context);
    initializeViews(context);
  }

  public OZBaseLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeViews(context);
  }

  public OZBaseLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeViews(context);
  }

  private void initializeViews(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflates base_layout with this layout as parent, so its views become children of this
    // LinearLayout.
    inflater.inflate(R.layout.base_layout, this);
    this.context = context;
    fontSemiBoldCondensed = Typeface.createFromAsset(this.getResources().getAssets(),
        context.getString(R.string.font_semi_bold_condensed));
  }

  private void setActionBarColor() {
    // Channel activities keep their status bar as it is.
    if (!(this.activity instanceof OZChannelActivity)) {
      // Example: after init(0xFF3366CC, icon) the theme lookup is skipped and the status bar gets
      // OZUtils.makeDarkColor(0xFF3366CC); after the plain init it gets a darkened colorPrimary.
      if (toolbarColor == 0) {
        int[] attrs = {R.attr.colorPrimary};
        TypedArray ta = this.context.obtainStyledAttributes(attrs);
        this.toolbarColor = ta.getColor(0, 0);
        ta.recycle();
      }
      Window window = this.activity.getWindow();
      // The status bar color set below shows only when the window draws system bar backgrounds and
      // translucent status is off.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(OZUtils.makeDarkColor(this.toolbarColor));
    }
  }

  public void init() {
    // The built-in title is blanked because the title is shown in the toolbar_title TextView with
    // the semi-bold font.
    toolbar.setTitle("");
    toolbarTitle.setTypeface(fontSemiBoldCondensed);
    this.activity.setSupportActionBar(toolbar);
    setActionBarColor();
  }

  public boolean isTouchDisabled() {
    return touchDisabled;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The context must be an OZBaseActivity; any other context makes this cast throw.
    this.activity = (OZBaseActivity) this.context;
    if (this.activity instanceof OZChannelActivity || this.activity instanceof OZMainActivity) {
      this.toolbar = (Toolbar) findViewById(R.id.hideable_toolbar);
      findViewById(R.id.main_toolbar).setVisibility(View.GONE);
      findViewById(R.id.header).setVisibility(View.VISIBLE);

    } else {
      this.toolbar = (Toolbar) findViewById(R.id.main_toolbar);
    }
    this.toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
  }

  /**
   * Sets up the Toolbar.
   *
   * @param backIcon resource integer for the back icon drawable
   */
  public void init(int backIcon) {
    // Runs first so the support action bar exists before it is queried.
    init();
    if (this.activity.getSupportActionBar() != null) {
      this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationIcon(backIcon);
    }
  }

  public void init(int toolbarBackground, int backIcon) {
    // Stored before init(backIcon) so that setActionBarColor uses this color rather than the
    // theme's.
    this.toolbarColor = toolbarBackground;
    toolbar.setBackground(new ColorDrawable(toolbarBackground));
    init(backIcon);
  }

  public void setToolbarTitle(String title) {
    toolbarTitle.setText(title);
  }

  public void setToolbarVisibility(int visibility) {
    toolbar.setVisibility(visibility);
  }

  public void setTouchDisabled(boolean touchDisabled) {
    this.touchDisabled = touchDisabled;
  }
}
