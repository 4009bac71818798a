/*
 * Vertical LinearLayout whose inflated children stay hidden until the toggle button, appended
 * after them in onFinishInflate, is tapped. expand and collapse flip the expanded flag and show or
 * hide every child except the toggle. On the app's event bus they post an
 * OZToggleFloatingActionMenu, but only when the state actually changes. setColorPressed and the
 * toggle need onFinishInflate to have run, since toggleButton is null before then.
 */
package com.oz.mobile.ui.components.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oz.eon.R;
import com.oz.mobile.OZApp;

/**
 * A column of FloatingActionButtons that opens and closes from a toggle button added below them.
 * Each change posts OZToggleFloatingActionMenu with the new state.
 */
public class FloatingActionsMenu extends LinearLayout {

    private FloatingActionButton toggleButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here and not in a constructor, because the XML children are attached by now, so
        // addView places the toggle after them.
        toggleButton = new FloatingActionButton(getContext());
        toggleButton.setText(R.string.order_by);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(toggleButton);
        // The menu starts collapsed, matching expanded being false.
        setButtonsVisibility(View.GONE);
    }

    private void setButtonsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The toggle stays visible so the menu can be opened again.
            if (child != toggleButton) {
                child.setVisibility(visibility);
            }
        }
    }

    public void setColorPressed(int color) {
        Drawable background = toggleButton.getBackground();
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        // StateListDrawable uses the first state that matches, and the empty set matches any
        // state, so it must come after the pressed entry.
        states.addState(new int[0], background);
        toggleButton.setBackground(states);
    }

    public void expand() {
        // The guard keeps repeated calls from posting duplicate events.
        if (!expanded) {
            expanded = true;
            setButtonsVisibility(View.VISIBLE);
            OZApp.get().getEventBus().post(new OZToggleFloatingActionMenu(true));
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            setButtonsVisibility(View.GONE);
            OZApp.get().getEventBus().post(new OZToggleFloatingActionMenu(false));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }
}
