/*
 * A text button showing the cancel label that handles its own clicks. While attached to a window
 * it registers itself with the context's StateHandler and takes the UiStateMenu from it; detaching
 * unregisters it and clears that reference. Both visibility updates and clicks do nothing until
 * that menu state has been obtained.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A button view that closes the current panel.
 * It tells the {@link UiStateMenu} to end the ui state.
 */
public class CancelButton extends TextView
        implements View.OnClickListener {

    /**
     * Read by setupButton during construction, so changing it afterwards does not change the shown
     * text unless setupButton runs again.
     */
    public int labelRes = UiStringIds.pesdk_editor_cancel;

    /**
     * Null until onAttachedToWindow succeeds and again after onDetachedFromWindow; every use
     * checks for null.
     */
    public UiStateMenu menuState;

    public CancelButton(Context context) {
        super(context);
        setupButton();
    }

    public CancelButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    public CancelButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupButton();
    }

    /**
     * Shared by all three constructors; the button is its own click listener.
     */
    public final void setupButton() {
        setText(labelRes);
        this.setOnClickListener(this);
    }

    /**
     * Update the visibility of this button.
     * The button will be visible if the current panel is cancelable.
     */
    @MainThread
    public void updateVisibility() {
        // If there is no menu state, no panel, or a panel that is not attached, the current
        // visibility is kept rather than changed.
        AbstractToolPanel currentPanel = menuState == null ? null : menuState.m();

        if (currentPanel == null || !currentPanel.isAttached()) {
            return;
        }

        setVisibility(currentPanel.isCancelable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If no StateHandler is found for the context, the error is only printed and menuState
        // stays null, which leaves the button inert.
        try {
            StateHandler stateHandler = StateHandler.a(getContext());
            stateHandler.a(this);
            menuState = stateHandler.b(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the current panel
     *
     * @param view the view that has called this action
     */
    @Override
    public void onClick(View view) {
        if (menuState != null) {
            // When the compared value equals the main-menu tool id, r() is called; any other
            // value, including null, leads to q().
            if ("imgly_tool_mainmenu".equals(menuState.j().e())) {
                menuState.r();
            } else {
                menuState.q();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.a(getContext()).b(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared after unregistering so a detached button ignores clicks and visibility updates
        // until it is attached again.
        menuState = null;
    }
}
