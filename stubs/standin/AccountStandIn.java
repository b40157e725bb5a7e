/*
 * Stand-in for the account part of the cloud server: each provisioned device's account storage
 * (limit, bytes used, plan display name), answered at /account/storage?deviceId=...
 */
package standin;

import static standin.StandInServer.answer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountStandIn
{
    private static final Map<String, JSONObject> storage = new ConcurrentHashMap<>();

    /** Gives a device's account its storage figures. */
    public static void setStorage(String deviceId, long limit, long used, String displayName)
    {
        try
        {
            storage.put(deviceId, new JSONObject().put("limit", limit).put("used", used).put("displayName", displayName));
        }
        catch(JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    static void register(HttpServer server)
    {
        server.createContext("/account/storage", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String deviceId = query != null && query.startsWith("deviceId=") ? query.substring(9) : "";
            JSONObject found = storage.get(deviceId);
            answer(exchange, found != null ? 200 : 404, found != null ? found : "{\"status\":\"DATA_NOT_FOUND\"}");
        });
    }
}
