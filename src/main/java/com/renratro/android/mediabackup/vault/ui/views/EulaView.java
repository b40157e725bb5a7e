/*
 * Inflates the terms layout into itself and relays each change of its checkbox. It first tracks a
 * click on the terms view when a screen has been set, then calls the caller's listener when one
 * has been set. isAccepted reads the box directly, so it holds no state of its own.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.Analytics;

/** The terms of service text with the box the user ticks to accept them. */
public class EulaView extends LinearLayout
{
    private final CheckBox checkBox;
    private UIEventScreen screen;
    private CompoundButton.OnCheckedChangeListener listener;

    public EulaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(com.renratro.android.mediabackup.vault.sprint.R.layout.view_eula, this, true);
        // The inflated layout must contain eula_checkbox; otherwise checkBox is null and setting
        // its listener throws.
        checkBox = findViewById(R.id.eula_checkbox);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // Tracked on every change, checked or unchecked, but only after setUIEventScreen has
            // been called.
            if(screen != null)
            {
                Analytics.trackClick(getContext(), UIView.TermsOfService, screen);
            }
            if(listener != null)
            {
                listener.onCheckedChanged(button, checked);
            }
        });
    }

    /**
     * Either setter may be called at any time after construction; it affects only the changes that
     * follow.
     */
    public void setUIEventScreen(UIEventScreen screen)
    {
        this.screen = screen;
    }

    public void setOnCheckboxChangedListener(CompoundButton.OnCheckedChangeListener listener)
    {
        this.listener = listener;
    }

    public boolean isAccepted()
    {
        return checkBox.isChecked();
    }
}
