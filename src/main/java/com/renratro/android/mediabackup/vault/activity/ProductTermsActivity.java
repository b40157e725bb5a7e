/*
 * Builds the terms-and-privacy settings screen. onCreate loads the layout, records a screen view
 * and calls bindTermsRows, which titles the toolbar and wires rows through bindRow. Each bound row
 * logs a click to Analytics, then either opens a URL with UrlLauncher or starts
 * LaunchWebViewActivity with a title extra and the URL as intent data. Which rows are bound, and
 * which labels and URLs they use, depends on AppHelper.showsCarrierPrivacyPages, the carrier
 * checks and a boolean feature-flag resource.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.Analytics;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.UrlLauncher;

public class ProductTermsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.renratro.android.mediabackup.vault.sprint.R.layout.activity_settings_terms);

        Analytics.trackScreen(this, UIEventScreen.ProductTerms);

        // Needs the content view set first, because every row lookup goes through findViewById on
        // the inflated layout.
        bindTermsRows();
	}

	public final void bindTermsRows() {
        View header = findViewById(R.id.activity_settings_main_header);
        ((TextView)header.findViewById(R.id.toolbar_title)).setText(R.string.settings_terms_title);

        View.OnClickListener backClickListener = v -> finish();

        // The back button only finishes this activity; nothing is returned to the caller.
        header.findViewById(com.renratro.android.mediabackup.vault.sprint.R.id.toolbar_back_button).setOnClickListener(backClickListener);

        // The terms row is bound on every path; the rows after it depend on carrier and flag
        // checks.
        bindRow(R.id.settings_terms_terms_conditions, R.string.settings_terms_condition, v -> {
            Analytics.trackClick(ProductTermsActivity.this, UIView.TermsOfService, UIEventScreen.ProductTerms);
            UrlLauncher.openUrl(ProductTermsActivity.this, getString(R.string.terms_condition_url));
        });

        // Both branches bind the same privacy-policy row. They differ only in its label, the URL
        // it opens and which analytics view is logged.
        if (AppHelper.showsCarrierPrivacyPages(this)) {
            bindRow(R.id.settings_terms_privacy_policy, R.string.signing_in_privacy_renratro, v -> {
                Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyPolicy, UIEventScreen.ProductTerms);
                UrlLauncher.openUrl(ProductTermsActivity.this, getString(R.string.privacy_policy_url_renratro));
            });
        }
        else {
            bindRow(R.id.settings_terms_privacy_policy, R.string.settings_terms_privacy, v -> {
                // The carrier test runs on each click, not at bind time, and only changes the
                // analytics view; both cases open privacy_policy_url.
                if (AppHelper.isPrimaryCarrier(ProductTermsActivity.this) || AppHelper.isSecondaryCarrier(ProductTermsActivity.this)) {
                    Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyPolicyCarrier, UIEventScreen.ProductTerms);
                }
                else {
                    Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyPolicy, UIEventScreen.ProductTerms);
                }
                UrlLauncher.openUrl(ProductTermsActivity.this, getString(R.string.privacy_policy_url));
            });
        }

		// The feature flag takes priority over the carrier check. When it is set, only the extra
		// privacy row is bound here, and the privacy-center and do-not-sell rows are left as the
		// layout defines them; the same holds when neither condition is true.
		if (FeatureFlags.isEnabled(this, com.renratro.android.mediabackup.vault.sprint.R.bool.feature_cognito_provisioning)) {
            findViewById(R.id.settings_terms_privacy_policy_renratro).setVisibility(View.VISIBLE);
			bindRow(R.id.settings_terms_privacy_policy_renratro, R.string.signing_in_privacy_renratro, v -> {
                Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyPolicy, UIEventScreen.ProductTerms);
                UrlLauncher.openUrl(ProductTermsActivity.this, getString(R.string.privacy_policy_url_renratro));
            });
		}
		else if (AppHelper.showsCarrierPrivacyPages(this)) {
			bindRow(R.id.settings_terms_privacy_policy_renratro, R.string.signing_in_privacy_tmob, v -> {
				Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyPolicyCarrier, UIEventScreen.ProductTerms);
				Intent intent = new Intent(ProductTermsActivity.this, LaunchWebViewActivity.class);
				intent.putExtra(LaunchWebViewActivity.EXTRA_TITLE, getString(R.string.signing_in_privacy_tmob));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
				startActivity(intent);
			});
			bindRow(R.id.settings_terms_privacy_center, R.string.settings_terms_privacy_center, v -> {
				Analytics.trackClick(ProductTermsActivity.this, UIView.PrivacyCenter, UIEventScreen.ProductTerms);
				Intent intent = new Intent(ProductTermsActivity.this, LaunchWebViewActivity.class);
				intent.putExtra(LaunchWebViewActivity.EXTRA_TITLE, getString(R.string.settings_terms_privacy_center));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(getString(R.string.privacy_center_url)));
				startActivity(intent);
			});
			bindRow(R.id.settings_terms_privacy_do_not_sell_info, R.string.account_screen_privacy_rights, v -> {
				Analytics.trackClick(ProductTermsActivity.this, UIView.DoNotSell, UIEventScreen.ProductTerms);
				Intent intent = new Intent(ProductTermsActivity.this, LaunchWebViewActivity.class);
				intent.putExtra(LaunchWebViewActivity.EXTRA_TITLE, getString(R.string.account_screen_privacy_rights_title));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(getString(R.string.privacy_do_not_sell_url)));
				startActivity(intent);
			});
		}
	}

	/**
	 * Makes the row visible, sets its label from a string resource, hides its icon and installs
	 * the click handler. A row that is never passed here keeps whatever visibility the layout
	 * gives it. The id must name a view that has settings_row_text and settings_row_icon children.
	 */
	public final void bindRow(int id, int rowLabel, View.OnClickListener click) {
		View row = findViewById(id);
		row.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.settings_row_text)).setText(rowLabel);
		row.findViewById(R.id.settings_row_icon).setVisibility(View.GONE);
		row.setOnClickListener(click);
	}
}
