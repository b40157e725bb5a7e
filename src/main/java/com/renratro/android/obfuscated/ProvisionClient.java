/*
 * Builds a request from stored settings and the caller's values, posts it as JSON on a background
 * thread, and hands the parsed answer back on the main thread. send and provision both go through
 * buildRequest and start, and start returns a cancellable handle at once. On the main thread,
 * deliver either passes an error to the callback, or stores the answer's values through store and
 * moves on to the next screen, finishing the current one. Nothing happens unless the activity is
 * still alive and the handle has not been cancelled.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.ResetPasswordActivity;
import com.renratro.android.mediabackup.vault.activity.UserOtpVerifyActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the account requests (sign up, sign in, one-time codes, password reset, provisioning with
 * an OpenID access token) to the provisioning server. The request is built from the stored
 * settings and the arguments; the request type is the last segment of the URL. On success the
 * client stores the answer's values and opens the next screen; the callback hears failures only.
 */
public final class ProvisionClient
{
    /**
     * Called on the main thread, and only for error or unrecognised statuses.
     */
    public interface Callback
    {
        void onResponse(ProvisionResponse response);
    }

    private static final Logger logger = LoggerFactory.getLogger(ProvisionClient.class);
    /**
     * A cached pool runs each request on an idle or new thread, so concurrent requests do not wait
     * on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** One request of a screen; code is the one-time code for OtpValidate, else a reset code. */
    public static PendingTask send(Activity activity, UIEventScreen screen, ProvisionRequest.SendMethod sendMethod,
            String code, ProvisionRequestType type, Callback callback)
    {
        ProvisionRequest request = buildRequest(activity, type);
        request.sendMethod = sendMethod;
        // The one argument fills exactly one of the two JSON fields; the other stays null and is
        // left out of the body.
        if(type == ProvisionRequestType.OtpValidate)
        {
            request.otp = code;
        }
        else
        {
            request.code = code;
        }
        logger.debug("Sending %s from %s", type, screen);
        return start(activity, request, null, type, callback);
    }

    /** Provisions this device for the account behind an OpenID access token. */
    public static PendingTask provision(Activity activity, String accessToken, ProvisionRequestType type, Callback callback)
    {
        // The token goes only into the Authorization header, not into the JSON body.
        return start(activity, buildRequest(activity, type), accessToken, type, callback);
    }

    private static ProvisionRequest buildRequest(Context context, ProvisionRequestType type)
    {
        ProvisionRequest request = new ProvisionRequest();
        request.emailId = (String) DeviceSetting.EmailAddress.getValue(context);
        request.mdn = (String) DeviceSetting.Mdn.getValue(context);
        // Only these two types carry the stored password; for all others it stays null and toJson
        // leaves it out.
        if(type == ProvisionRequestType.SignUp || type == ProvisionRequestType.SignIn)
        {
            request.password = (String) SecuredDeviceSetting.Password.getValue(context);
        }
        request.locale = Locale.getDefault().toString();
        request.carrierId = context.getString(R.string.carrier_id);
        // uniqueId and the device's duid hold the same value.
        request.uniqueId = deviceUniqueId(context);
        ProvisionRequest.Device device = new ProvisionRequest.Device();
        device.hardwareId = Build.SERIAL;
        device.displayName = Build.MODEL;
        device.duid = request.uniqueId;
        device.applicationDetails = new ProvisionRequest.Device.ApplicationDetails();
        device.applicationDetails.appType = context.getString(R.string.app_name);
        device.applicationDetails.appVersion = AppVersionUtils.getVersionName(context);
        device.applicationDetails.deviceOsType = "Android";
        request.devices = new ProvisionRequest.Device[] {device};
        request.additionalPreferences = new ProvisionRequest.AdditionalPreferences();
        request.additionalPreferences.newUser = AppHelper.isNewUser(context);
        return request;
    }

    private static String deviceUniqueId(Context context)
    {
        String id = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        // Generated once and stored, so later requests from this install send the same id.
        if(id == null)
        {
            id = UUID.randomUUID().toString();
            DeviceSetting.DeviceUniqueId.setValue(context, id);
        }
        return id;
    }

    private static PendingTask start(Activity activity, ProvisionRequest request, String accessToken,
            ProvisionRequestType type, Callback callback)
    {
        Task task = new Task();
        // Without a network, the popup is shown and the returned handle never leads to a callback
        // or navigation.
        if(!NetworkUtils.isNetworkAvailable(activity))
        {
            AppHelper.showNoNetworkPopup(activity);
            return task;
        }
        // The enum name is appended as is, so an OtpValidate request posts to the base URL
        // followed by "OtpValidate".
        String url = activity.getString(R.string.api_provision_url) + type.name();
        // The body is built on the calling thread before the background work starts.
        String body = toJson(request).toString();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ProvisionResponse response = post(url, body, accessToken);
            // deliver starts activities and runs the callback, so it is posted back to the main
            // thread.
            mainHandler.post(() -> {
                // A cancelled handle or a finishing activity drops the answer silently; the
                // request itself still runs to the end.
                if(!task.cancelled && !activity.isFinishing() && !activity.isDestroyed())
                {
                    deliver(activity, type, response, callback);
                }
            });
        });
        return task;
    }

    private static final class Task implements PendingTask
    {
        /**
         * Volatile so that a write from one thread is seen by the main-thread check.
         */
        volatile boolean cancelled;

        @Override
        public void cancel()
        {
            cancelled = true;
        }
    }

    private static ProvisionResponse post(String url, String body, String accessToken)
    {
        // These are the start values for the failure answer. A connection error gives
        // Unhandled(-1, null), while a body that is not JSON gives the real code and text.
        int code = -1;
        String text = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if(accessToken != null)
            {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            try(OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so server error bodies are
            // still parsed for a status.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A missing stream becomes empty text, which the JSONObject constructor rejects, so
            // the result is an Unhandled answer.
            text = in == null ? "" : StreamUtils.readText(in);
            connection.disconnect();
            return parse(code, text);
        }
        catch(IOException | JSONException e)
        {
            logger.error("Provisioning request failed", e);
            ProvisionResponse response = new ProvisionResponse();
            response.status = new ProvisionResponse.Status.Unhandled(code, text);
            return response;
        }
    }

    private static ProvisionResponse parse(int httpCode, String text) throws JSONException
    {
        // A JSONException here propagates to post, which turns it into an Unhandled answer.
        JSONObject json = new JSONObject(text);
        ProvisionResponse response = new ProvisionResponse();
        String status = json.optString("status", null);
        // This is the default when the status string matches no known Type, including when
        // "status" is absent and status is null. The HTTP code does not decide success.
        response.status = new ProvisionResponse.Status.Unhandled(httpCode, status);
        for(ProvisionResponse.Status.Type type : ProvisionResponse.Status.Type.values())
        {
            if(type.getValue().equals(status))
            {
                response.status = type;
            }
        }
        // optString with a null fallback gives null for absent keys, which store then skips.
        response.deviceId = json.optString("deviceId", null);
        response.devicePasswordGuid = json.optString("devicePasswordGuid", null);
        response.accountId = json.optString("accountId", null);
        response.emailId = json.optString("emailId", null);
        response.firstName = json.optString("firstName", null);
        response.lastName = json.optString("lastName", null);
        response.otpSent = json.optString("otpSent", null);
        response.externalReferenceId = json.optString("externalReferenceId", null);
        response.mdn = json.optString("mdn", null);
        response.subscriptionType = json.optString("subscriptionType", null);
        response.storageDisplayName = json.optString("storageDisplayName", null);
        return response;
    }

    private static JSONObject toJson(ProvisionRequest request)
    {
        try
        {
            JSONObject json = new JSONObject();
            // org.json removes a key that is put with a null value, so unset fields such as
            // password or sendMethod are absent from the body rather than sent as null.
            json.put("mdn", request.mdn).put("locale", request.locale).put("carrierId", request.carrierId)
                    .put("password", request.password).put("otp", request.otp).put("emailId", request.emailId)
                    .put("uniqueId", request.uniqueId).put("code", request.code)
                    .put("sendMethod", request.sendMethod == null ? null : request.sendMethod.name());
            JSONArray devices = new JSONArray();
            // buildRequest always sets exactly one device.
            for(ProvisionRequest.Device device : request.devices)
            {
                devices.put(new JSONObject().put("hardwareId", device.hardwareId).put("displayName", device.displayName)
                        .put("duid", device.duid).put("applicationDetails", new JSONObject()
                                .put("appType", device.applicationDetails.appType)
                                .put("appVersion", device.applicationDetails.appVersion)
                                .put("deviceOsType", device.applicationDetails.deviceOsType)));
            }
            return json.put("devices", devices);
        }
        catch(JSONException e)
        {
            // put throws only for a null name or a non-finite number, which these literal names
            // and string values cannot produce, so the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(Activity activity, ProvisionRequestType type, ProvisionResponse response, Callback callback)
    {
        // Errors and unrecognised statuses stop here, before anything is stored or opened.
        if(response.status.isError() || response.status instanceof ProvisionResponse.Status.Unhandled)
        {
            callback.onResponse(response);
            return;
        }
        // Values are stored first, whatever the type, so they persist even when the screen stays.
        store(activity, response);
        switch(type)
        {
            case SignUp:
                // From the code screen a sign-up is sent again only to resend the code.
                if(!(activity instanceof UserOtpVerifyActivity))
                {
                    open(activity, new Intent(activity, UserOtpVerifyActivity.class));
                }
                break;
            case SignIn:
                // Only a known account on a new device needs the code screen; other successful
                // sign-ins finish setup directly.
                if(response.status == ProvisionResponse.Status.Type.ReturnUserNewDevice)
                {
                    open(activity, new Intent(activity, UserOtpVerifyActivity.class));
                }
                else
                {
                    completeSetup(activity);
                }
                break;
            case PasswordReset:
                open(activity, new Intent(activity, ResetPasswordActivity.class));
                break;
            case OtpValidate:
            case Provision:
                completeSetup(activity);
                break;
            default:
                // OtpRequest: the code is on its way and the screen stays.
                break;
        }
    }

    private static void store(Context context, ProvisionResponse response)
    {
        // values and settings are parallel arrays: index i writes values[i] to settings[i], for
        // example subscriptionType to PlanName. Both arrays must keep the same order and length.
        String[] values = {response.deviceId, response.accountId, response.externalReferenceId, response.emailId,
                response.mdn, response.subscriptionType};
        DeviceSetting[] settings = {DeviceSetting.DeviceId, DeviceSetting.AccountId, DeviceSetting.ExternalReferenceId,
                DeviceSetting.EmailAddress, DeviceSetting.Mdn, DeviceSetting.PlanName};
        for(int i = 0; i < values.length; i++)
        {
            // A null value leaves the stored setting unchanged, so an answer without mdn keeps the
            // old number.
            if(values[i] != null)
            {
                settings[i].setValue(context, values[i]);
            }
        }
        // Any other status leaves NewUser as it was.
        if(response.status == ProvisionResponse.Status.Type.NewUser)
        {
            DeviceSetting.NewUser.setValue(context, "New");
        }
        else if(response.status == ProvisionResponse.Status.Type.ReturnUser
                || response.status == ProvisionResponse.Status.Type.ReturnUserNewDevice)
        {
            DeviceSetting.NewUser.setValue(context, "Return");
        }
    }

    private static void completeSetup(Activity activity)
    {
        // Setup is marked complete before the next screen starts.
        DeviceSetting.SetupCompleted.setValue(activity, true);
        Intent intent = new Intent(activity, CellularScreenActivity.class);
        // These flags clear the task, so pressing back on the next screen cannot return to the
        // account screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        open(activity, intent);
    }

    private static void open(Activity activity, Intent intent)
    {
        // Finishing the current screen removes it from the back stack.
        activity.startActivity(intent);
        activity.finish();
    }
}
