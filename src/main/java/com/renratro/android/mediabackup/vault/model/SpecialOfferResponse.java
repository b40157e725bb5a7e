/*
 * Builds the Intent that opens an offer page in LaunchWebViewActivity. The worker-thread overload
 * first obtains a fresh auth token. It fills a SpecialOfferResponse with the URL, the api_key
 * string resource and that token, and hands it to the second overload. That overload replaces the
 * brace placeholders in the URL with the response's token and key and with values read from
 * DeviceSetting. It strips the "e" query parameter when no external reference ID is stored, then
 * appends each short auth parameter the URL still lacks before wrapping the result in the Intent.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.rest.model.AuthToken;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.obfuscated.ThrowbackClient;
import com.renratro.android.obfuscated.TokenCache;

import java.io.IOException;
import java.util.Set;

public class SpecialOfferResponse {
    /**
     * Short query names that getOfferLaunchIntent appends when the URL does not already carry
     * them; "e" is also the one removed when no external reference ID is stored.
     */
    public static final String PARAM_AUTH_TOKEN = "t";
    public static final String PARAM_API_KEY = "k";
    public static final String PARAM_UNIQUE_ID = "u";
    public static final String PARAM_ACCOUNT_ID = "a";
    public static final String PARAM_DEVICE_ID = "d";
    public static final String PARAM_STORE_ID = "s";
    public static final String PARAM_EXTERNAL_REFERENCE_ID = "e";

    /**
     * Template tokens that getOfferLaunchIntent replaces in offerUrl with stored or fetched
     * values.
     */
    public static final String PARAM_PLACE_HOLDER_AUTH_TOKEN = "{authToken}";
    public static final String PARAM_PLACE_HOLDER_API_KEY = "{apiKey}";
    public static final String PARAM_PLACE_HOLDER_ACCOUNT_ID = "{accountId}";
    public static final String PARAM_PLACE_HOLDER_DEVICE_ID = "{deviceId}";
    public static final String PARAM_PLACE_HOLDER_UNIQUE_ID = "{uniqueId}";
    public static final String PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID = "{externalReferenceId}";

    /**
     * Only OFFER_READY and OFFER_VALID are tested here, by isOfferReady and isOfferValid.
     */
    public OfferStatus status;

    public String authToken;

    public String apiKey;

    public String offerUrl;

    public enum OfferStatus {
        OFFER_READY,

        OFFER_VALID,

        OFFER_REDEEMED,

        OFFER_INVALID,

        OFFER_EXPIRED
    }

    public boolean isOfferReady() {
        return status == OfferStatus.OFFER_READY;
    }

    public boolean isOfferValid() {
        return status == OfferStatus.OFFER_VALID;
    }

    /**
     * Retrieves an auth token first, then tries to get an offer launch intent.
     */
    @WorkerThread
    public static Intent getOfferLaunchIntent(@NonNull String offerUrl, @NonNull Context context,
            @Nullable String storeId) throws IOException {
        // An anonymous ThrowbackClient subclass whose no-argument refreshAuthToken delegates to
        // the overload taking TokenCache.sCachedToken; any IOException propagates to the caller,
        // and the returned object's authToken field later fills both {authToken} and the "t"
        // parameter.
        AuthToken authToken = new ThrowbackClient(context) {
            public AuthToken refreshAuthToken() throws IOException {
                return refreshAuthToken(TokenCache.sCachedToken);
            }
        }.refreshAuthToken();
        SpecialOfferResponse specialOfferResponse = new SpecialOfferResponse();
        specialOfferResponse.offerUrl = offerUrl;
        specialOfferResponse.apiKey = context.getString(R.string.api_key);
        specialOfferResponse.authToken = authToken.authToken;
        return getOfferLaunchIntent(specialOfferResponse, context, storeId);
    }

    public static Intent getOfferLaunchIntent(@NonNull SpecialOfferResponse specialOfferResponse,
            @NonNull Context context, @Nullable String storeId) {
        // The AccountId setting is held in previousAuthTokenValue and fills both {accountId} and
        // the "a" parameter.
        String deviceUniqueId = DeviceSetting.DeviceUniqueId.getValue(context);
        String previousAuthTokenValue = DeviceSetting.AccountId.getValue(context);
        String externalReferenceId = DeviceSetting.ExternalReferenceId.getValue(context);
        String deviceId = DeviceSetting.DeviceId.getValue(context);
        // Always fill out updated all place holders with the values from local storage.  In the
        // event that the externalReferenceId is empty, remove it from the URL if needing launching
        // so that the place anchor is not present.
        String offerUrl = specialOfferResponse.offerUrl
                .replace(PARAM_PLACE_HOLDER_UNIQUE_ID, deviceUniqueId)
                .replace(PARAM_PLACE_HOLDER_ACCOUNT_ID, previousAuthTokenValue)
                .replace(PARAM_PLACE_HOLDER_AUTH_TOKEN, specialOfferResponse.authToken)
                .replace(PARAM_PLACE_HOLDER_API_KEY, specialOfferResponse.apiKey)
                .replace(PARAM_PLACE_HOLDER_DEVICE_ID, deviceId);
        // With a stored external reference ID only its placeholder is replaced; otherwise the
        // query is rebuilt without any "e" parameter, so a query
        // u={uniqueId}&e={externalReferenceId} becomes u=<device unique ID> with e dropped
        // entirely.
        if (externalReferenceId != null && !externalReferenceId
                .isEmpty()) {
            offerUrl = offerUrl
                    .replace(PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID,
                            externalReferenceId);
        } else {
            Uri noExternalIdUri = Uri.parse(offerUrl);
            Set<String> paramNames = noExternalIdUri.getQueryParameterNames();
            // The rebuild keeps parameter order but writes back only the first value of each name,
            // since getQueryParameter returns the first occurrence.
            Uri.Builder builder = noExternalIdUri.buildUpon().clearQuery();
            for (String name : paramNames) {
                if (!name.equals(PARAM_EXTERNAL_REFERENCE_ID))
                    builder.appendQueryParameter(name, noExternalIdUri.getQueryParameter(name));
            }
            offerUrl = builder.build().toString();
        }

        // in case it has not customized, append query parameters required for auth
        Uri offerUri = Uri.parse(offerUrl);
        // Names are read once from the URL after substitution, so a parameter already present is
        // left as is; continuing the example above, u is kept and a, t, k and d are appended, plus
        // s when storeId is non-null.
        Uri.Builder builder = offerUri.buildUpon();
        Set<String> queryParameterNames = offerUri.getQueryParameterNames();
        if (!queryParameterNames.contains(PARAM_UNIQUE_ID))
            builder.appendQueryParameter(PARAM_UNIQUE_ID, deviceUniqueId);
        if (!queryParameterNames.contains(PARAM_ACCOUNT_ID))
            builder.appendQueryParameter(PARAM_ACCOUNT_ID, previousAuthTokenValue);
        if (storeId != null && !queryParameterNames.contains(PARAM_STORE_ID))
            builder.appendQueryParameter(PARAM_STORE_ID, storeId);
        if (!queryParameterNames.contains(PARAM_AUTH_TOKEN))
            builder.appendQueryParameter(PARAM_AUTH_TOKEN, specialOfferResponse.authToken);
        if (!queryParameterNames.contains(PARAM_API_KEY))
            builder.appendQueryParameter(PARAM_API_KEY, specialOfferResponse.apiKey);
        if (!queryParameterNames.contains(PARAM_DEVICE_ID))
            builder.appendQueryParameter(PARAM_DEVICE_ID, deviceId);
        // The "e" parameter is appended only when an external reference ID exists, matching the
        // removal branch above so an empty ID never reaches the URL.
        if (externalReferenceId != null && !externalReferenceId.isEmpty()) {
            if (!queryParameterNames.contains(PARAM_EXTERNAL_REFERENCE_ID))
                builder.appendQueryParameter(PARAM_EXTERNAL_REFERENCE_ID, externalReferenceId);
        }

        Intent intent = new Intent(context, LaunchWebViewActivity.class);
        // The boolean extra is set true under its HideWebViewTitleBar key, and
        // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a Context that is not an
        // Activity.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(builder.build());
        return intent;
    }
}
