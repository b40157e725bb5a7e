/*
 * Inflates a count label and a close control. updateSelection rewrites the label from the size of
 * the list it gets, and a tap on close goes to the listener when one is set. The view keeps no
 * selection of its own; callers pass the current list each time.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

import java.util.List;

/** The bar shown while selecting media: how many items are selected, and a control to stop. */
public class MultiSelectView extends LinearLayout
{
    public interface OnCloseListener
    {
        void onClose();
    }

    private final TextView countView;
    private OnCloseListener closeListener;

    public MultiSelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_multi_select, this, true);
        countView = findViewById(R.id.multi_select_count);
        // Taps before setOnCloseListener is called do nothing.
        findViewById(R.id.multi_select_close).setOnClickListener(v -> {
            if (closeListener != null)
                closeListener.onClose();
        });
    }

    public void setOnCloseListener(OnCloseListener listener)
    {
        closeListener = listener;
    }

    /** selected: the selected items, or null for none. */
    public void updateSelection(Context context, List<?> selected)
    {
        // null and an empty list both count as 0 and show the none text. Otherwise count picks the
        // plural form and is also the format argument, so 3 selects the text for 3 and fills in 3.
        int count = selected == null ? 0 : selected.size();
        countView.setText(count == 0 ? context.getString(R.string.multi_select_none)
                : context.getResources().getQuantityString(R.plurals.multi_select_count, count, count));
    }
}
