/*
 * Sets a view's content description to the texts of its visible TextViews, gathered depth-first
 * and joined with ", ", for example "Beach, 12 photos".
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Makes a bound grid tile readable to accessibility services: its description is its visible texts. */
public final class ItemPresenter
{
    public static void bind(View itemView, int adapterPosition)
    {
        StringBuilder description = new StringBuilder();
        collectTexts(itemView, description);
        itemView.setContentDescription(description.toString());
    }

    private static void collectTexts(View view, StringBuilder out)
    {
        // A hidden view is skipped together with all its children, so the texts of invisible or
        // gone views never reach the description.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(out.length() == 0 ? "" : ", ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
