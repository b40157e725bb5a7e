package com.renratro.android.obfuscated;

import android.app.AlertDialog;
import android.widget.EditText;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;

/**
 * Asks "Did you mean ...?" for an email whose domain looks mistyped; Update puts the suggestion in
 * the field. A declined suggestion is not offered again until reset(true).
 */
public class EmailSuggestionPrompt
{
    private final UIEventScreen screen;
    private AlertDialog dialog;
    private String declined;

    public EmailSuggestionPrompt(UIEventScreen screen)
    {
        this.screen = screen;
    }

    public void showSuggestion(EditText emailInput, String suggested)
    {
        if(suggested.equals(declined) || (dialog != null && dialog.isShowing()))
        {
            return;
        }
        Analytics.trackMessage(emailInput.getContext(), UIView.EmailDomainTypo, screen);
        dialog = new AlertDialog.Builder(emailInput.getContext())
                .setMessage(emailInput.getContext().getString(R.string.email_suggestion_text, suggested))
                .setPositiveButton(R.string.email_suggestion_update_text, (d, which) -> {
                    Analytics.trackClick(emailInput.getContext(), UIView.UpdateEmailDomainTypo, screen);
                    emailInput.setText(suggested);
                    emailInput.setSelection(suggested.length());
                })
                .setNegativeButton(R.string.email_suggestion_cancel_text, (d, which) -> {
                    Analytics.trackClick(emailInput.getContext(), UIView.CancelEmailDomainTypo, screen);
                    declined = suggested;
                })
                .create();
        dialog.show();
    }

    /** Hides the prompt; with forget, a declined suggestion may be offered again. */
    public void reset(boolean forget)
    {
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if(forget)
        {
            declined = null;
        }
    }
}
