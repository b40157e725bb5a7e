/*
 * Stand-in for the app's outside servers, for tests and the start command: the Mixpanel intake
 * (/track, /engage, /groups, /decide) and the app's event intake (/events). It listens on
 * 127.0.0.1:18080, keeps what it receives in memory and lets a test read it back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer
{
    public static final int PORT = 18080;

    private static StandInServer instance;

    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    /** The running stand-in; the first call starts it. */
    public static synchronized StandInServer start() throws IOException
    {
        if(instance == null)
        {
            instance = new StandInServer();
        }
        return instance;
    }

    private StandInServer() throws IOException
    {
        // Robolectric loads this class once per sandbox; the server a previous sandbox started
        // (kept where every class loader sees it) gives way to this one.
        Object previous = System.getProperties().get("standin.server");
        if(previous instanceof HttpServer)
        {
            ((HttpServer) previous).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        System.getProperties().put("standin.server", server);
        for(String intake : new String[] {"/track", "/engage", "/groups"})
        {
            server.createContext(intake, exchange -> {
                record(intake, mixpanelRecords(body(exchange)));
                answer(exchange, 200, "1");
            });
        }
        server.createContext("/decide", exchange -> answer(exchange, 200, "{}"));
        server.createContext("/events", exchange -> {
            try
            {
                JSONArray events = new JSONArray(body(exchange));
                record("/events", events);
                answer(exchange, 200, "{\"accepted\":" + events.length() + "}");
            }
            catch(JSONException e)
            {
                answer(exchange, 400, "{\"error\":\"not a JSON array\"}");
            }
        });
        // Each stand-in part registers its endpoints here.
        AlbumsStandIn.register(server);
        AccountStandIn.register(server);
        ExploreStandIn.register(server);
        FilesStandIn.register(server);
        OpenIdStandIn.register(server);
        ProvisioningStandIn.register(server);
        UploadsStandIn.register(server);
        server.start();
    }

    /** What an intake ("/track", "/events", ...) has received so far, oldest first. */
    public List<JSONObject> received(String intake)
    {
        return new ArrayList<>(received.getOrDefault(intake, new CopyOnWriteArrayList<>()));
    }

    public void clear()
    {
        received.clear();
    }

    /** Mixpanel posts a form whose "data" field is a JSON array, sent plain or in base64. */
    private static JSONArray mixpanelRecords(String form) throws IOException
    {
        for(String field : form.split("&"))
        {
            if(field.startsWith("data="))
            {
                String data = URLDecoder.decode(field.substring(5), "UTF-8").trim();
                if(!data.startsWith("["))
                {
                    data = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
                }
                try
                {
                    return new JSONArray(data);
                }
                catch(JSONException e)
                {
                    throw new IOException(e);
                }
            }
        }
        return new JSONArray();
    }

    private void record(String intake, JSONArray records)
    {
        List<JSONObject> list = received.computeIfAbsent(intake, key -> new CopyOnWriteArrayList<>());
        for(int i = 0; i < records.length(); i++)
        {
            JSONObject record = records.optJSONObject(i);
            if(record != null)
            {
                list.add(record);
            }
        }
    }

    /** A request's body as text. */
    static String body(HttpExchange exchange) throws IOException
    {
        return new String(bytes(exchange), StandardCharsets.UTF_8);
    }

    static byte[] bytes(HttpExchange exchange) throws IOException
    {
        try(InputStream in = exchange.getRequestBody())
        {
            return in.readAllBytes();
        }
    }

    /** Answers with JSON text: a JSONObject, a JSONArray or a string. */
    static void answer(HttpExchange exchange, int code, Object json) throws IOException
    {
        send(exchange, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
