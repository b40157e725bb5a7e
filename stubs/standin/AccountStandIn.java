/*
 * Stand-in for the account part of the cloud server: each device the provisioning stand-in
 * provisioned gets its account's storage at /account/storage?deviceId=...: the plan's limit and
 * name, and the bytes used, summed from the files that device uploaded (UploadsStandIn).
 * Other devices are not found (404).
 */
package standin;

import static standin.StandInServer.answer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class AccountStandIn
{
    static void register(HttpServer server)
    {
        server.createContext("/account/storage", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String deviceId = query != null && query.startsWith("deviceId=") ? query.substring(9) : "";
            if(!ProvisioningStandIn.isProvisioned(deviceId))
            {
                answer(exchange, 404, "{\"status\":\"DATA_NOT_FOUND\"}");
                return;
            }
            try
            {
                answer(exchange, 200, new JSONObject().put("limit", ProvisioningStandIn.PLAN_LIMIT)
                        .put("used", UploadsStandIn.bytesUploadedBy(deviceId)).put("displayName", ProvisioningStandIn.PLAN));
            }
            catch(JSONException e)
            {
                throw new IOException(e);
            }
        });
    }
}
