/*
 * Stand-in for the account provisioning server the app signs up, signs in and provisions devices
 * with. A plain server for tests and the start command, not the real one: POST
 * /provision/<RequestType> takes the app's ProvisionRequest as JSON and answers a ProvisionResponse
 * with a status string. It keeps accounts (email, phone, password, devices) in memory, issues
 * six-digit codes into an outbox a test reads as the phone or mailbox would show them, and locks an
 * account (BLOCKED) after MAX_FAILURES wrong passwords or codes in a row.
 */
package standin;

import static standin.StandInServer.answer;
import static standin.StandInServer.body;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProvisioningStandIn
{
    public static final int MAX_FAILURES = 3;

    /** A code sent out: by "SMS" to a phone number or by "Email" to an address. */
    public static final class Message
    {
        public final String channel;
        public final String to;
        public final String code;

        Message(String channel, String to, String code)
        {
            this.channel = channel;
            this.to = to;
            this.code = code;
        }
    }

    private static final class Account
    {
        final String id = UUID.randomUUID().toString();
        String email;
        String mdn;
        String password;
        boolean verified;
        String pendingCode;
        String pendingDevice;
        int failures;
        final Set<String> devices = new HashSet<>();
    }

    /** The plan a new account gets, and its storage limit in bytes. */
    static final String PLAN = "Basic";
    static final long PLAN_LIMIT = 5L << 30;
    private static final List<Account> accounts = new CopyOnWriteArrayList<>();
    private static final List<Message> outbox = new CopyOnWriteArrayList<>();
    private static final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(HttpServer server)
    {
        server.createContext("/provision/", exchange -> {
            String type = exchange.getRequestURI().getPath().substring("/provision/".length());
            try
            {
                JSONObject request = new JSONObject(body(exchange));
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                JSONObject answer;
                synchronized(ProvisioningStandIn.class)
                {
                    answer = handle(type, request, auth);
                }
                answer(exchange, answer == null ? 404 : 200, answer == null ? "{\"status\":\"UNKNOWN_REQUEST\"}" : answer.toString());
            }
            catch(JSONException e)
            {
                answer(exchange, 400, "{\"status\":\"BAD_REQUEST\"}");
            }
        });
    }

    /** An account as if signed up and verified earlier, on the devices named (their uniqueId). */
    public static synchronized void addAccount(String email, String mdn, String password, String... devices)
    {
        Account account = new Account();
        account.email = email;
        account.mdn = mdn;
        account.password = password;
        account.verified = true;
        account.devices.addAll(Arrays.asList(devices));
        accounts.add(account);
    }

    /** The last code sent to that phone number or email address, or null. */
    public static String lastCode(String to)
    {
        Message last = lastMessage(to);
        return last == null ? null : last.code;
    }

    public static Message lastMessage(String to)
    {
        Message last = null;
        for(Message message : outbox)
        {
            if(message.to.equalsIgnoreCase(to))
            {
                last = message;
            }
        }
        return last;
    }

    private static JSONObject handle(String type, JSONObject request, String auth) throws JSONException
    {
        String email = request.optString("emailId", null);
        String mdn = request.optString("mdn", null);
        String device = request.optString("uniqueId", null);
        Account account = find(email, mdn);
        switch(type)
        {
            case "SignUp":
                if(account != null && (account.verified || !matches(account, email, mdn, request)))
                {
                    return status(account.failures >= MAX_FAILURES ? "BLOCKED" : "ALREADY_PROVISIONED");
                }
                if(account == null)
                {
                    account = new Account();
                    account.email = email;
                    account.mdn = mdn;
                    account.password = request.optString("password", null);
                    accounts.add(account);
                }
                sendCode(account, device, "SMS");
                return describe(account, "NEW_USER").put("otpSent", "true");
            case "SignIn":
                if(account == null || !account.verified)
                {
                    return status("DATA_NOT_FOUND");
                }
                if(account.failures >= MAX_FAILURES)
                {
                    return status("BLOCKED");
                }
                String code = request.optString("code", null);
                if(code != null)
                {
                    // A password reset: the emailed code sets the new password.
                    if(!code.equals(account.pendingCode))
                    {
                        return fail(account, "CODE_NOT_FOUND");
                    }
                    account.password = request.optString("password", null);
                    account.pendingCode = null;
                    account.devices.add(device);
                }
                else if(!account.password.equals(request.optString("password", null)))
                {
                    return fail(account, "USER_PASSWORD_MISMATCH");
                }
                account.failures = 0;
                if(!account.devices.contains(device))
                {
                    sendCode(account, device, account.mdn != null ? "SMS" : "Email");
                    return describe(account, "RETURN_USER_NEW_DEVICE").put("otpSent", "true");
                }
                return provisioned(account, device, "RETURN_USER");
            case "OtpValidate":
                if(account == null || account.pendingCode == null || !device.equals(account.pendingDevice))
                {
                    return status("CODE_NOT_FOUND");
                }
                if(account.failures >= MAX_FAILURES)
                {
                    return status("BLOCKED");
                }
                if(!account.pendingCode.equals(request.optString("otp", null)))
                {
                    return fail(account, "CODE_NOT_FOUND");
                }
                boolean newUser = !account.verified;
                account.verified = true;
                account.pendingCode = null;
                account.failures = 0;
                return provisioned(account, device, newUser ? "NEW_USER" : "RETURN_USER_NEW_DEVICE");
            case "OtpRequest":
            case "PasswordReset":
                if(account == null || !account.verified)
                {
                    return status("DATA_NOT_FOUND");
                }
                if(account.failures >= MAX_FAILURES)
                {
                    return status("BLOCKED");
                }
                sendCode(account, device, request.optString("sendMethod", "SMS"));
                return describe(account, account.devices.contains(device) ? "RETURN_USER" : "RETURN_USER_NEW_DEVICE").put("otpSent", "true");
            case "Provision":
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                if(!OpenIdStandIn.isIssuedAccessToken(token))
                {
                    return status("INVALID_ACCESS_TOKEN");
                }
                if(email == null)
                {
                    return status("DATA_NOT_FOUND");
                }
                boolean created = account == null;
                if(created)
                {
                    account = new Account();
                    account.email = email;
                    account.verified = true;
                    accounts.add(account);
                }
                return provisioned(account, device, created ? "NEW_USER" : "RETURN_USER");
            default:
                return null;
        }
    }

    static boolean isProvisioned(String deviceId)
    {
        return deviceIds.containsValue(deviceId);
    }

    private static Account find(String email, String mdn)
    {
        for(Account account : accounts)
        {
            if((email != null && email.equalsIgnoreCase(account.email)) || (mdn != null && mdn.equals(account.mdn)))
            {
                return account;
            }
        }
        return null;
    }

    /** A sign-up sent again (to resend its code) names the same email, phone and password. */
    private static boolean matches(Account account, String email, String mdn, JSONObject request)
    {
        return email != null && email.equalsIgnoreCase(account.email) && mdn != null && mdn.equals(account.mdn)
                && account.password.equals(request.optString("password", null));
    }

    private static void sendCode(Account account, String device, String channel)
    {
        account.pendingCode = String.format("%06d", random.nextInt(1000000));
        account.pendingDevice = device;
        boolean email = "Email".equals(channel) || account.mdn == null;
        outbox.add(new Message(email ? "Email" : "SMS", email ? account.email : account.mdn, account.pendingCode));
    }

    private static JSONObject fail(Account account, String status) throws JSONException
    {
        account.failures++;
        return status(account.failures >= MAX_FAILURES ? "BLOCKED" : status);
    }

    private static JSONObject provisioned(Account account, String device, String status) throws JSONException
    {
        account.devices.add(device);
        String deviceId = deviceIds.computeIfAbsent(account.id + "/" + device, key -> UUID.randomUUID().toString());
        return describe(account, status).put("deviceId", deviceId).put("accountId", account.id)
                .put("externalReferenceId", "ext-" + account.id.substring(0, 8))
                .put("subscriptionType", PLAN).put("storageDisplayName", "5 GB");
    }

    private static JSONObject describe(Account account, String status) throws JSONException
    {
        return status(status).put("emailId", account.email).put("mdn", account.mdn);
    }

    private static JSONObject status(String status) throws JSONException
    {
        return new JSONObject().put("status", status);
    }
}
