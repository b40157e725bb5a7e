/*
 * Stand-in for the cloud's albums service: each device's albums (id, name, server file ids), kept
 * in memory. GET /albums lists them, POST /albums {"name","fileIds"} creates one, and
 * POST /albums/<id>/add or /remove {"fileIds"} changes its files; each answers with the album(s).
 * The device is named by ?deviceId=.
 */
package standin;

import static standin.StandInServer.answer;
import static standin.StandInServer.body;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AlbumsStandIn
{
    /** deviceId -> album id -> album; guarded by the class. */
    private static final Map<String, Map<Long, Album>> albums = new LinkedHashMap<>();
    private static long lastId;

    private static final class Album
    {
        final long id;
        final String name;
        final List<String> fileIds = new ArrayList<>();

        Album(long id, String name)
        {
            this.id = id;
            this.name = name;
        }

        JSONObject toJson() throws JSONException
        {
            return new JSONObject().put("id", id).put("name", name).put("fileIds", new JSONArray(fileIds));
        }
    }

    static void register(HttpServer server)
    {
        server.createContext("/albums", exchange -> {
            try
            {
                handle(exchange);
            }
            catch(JSONException e)
            {
                answer(exchange, 400, new JSONObject());
            }
        });
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException, JSONException
    {
        String query = exchange.getRequestURI().getQuery();
        String deviceId = query != null && query.startsWith("deviceId=") ? query.substring(9) : "";
        Map<Long, Album> device = albums.computeIfAbsent(deviceId, key -> new LinkedHashMap<>());
        String[] path = exchange.getRequestURI().getPath().split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        if(path.length == 2 && !post)
        {
            JSONArray list = new JSONArray();
            for(Album album : device.values())
            {
                list.put(album.toJson());
            }
            answer(exchange, 200, new JSONObject().put("albums", list));
            return;
        }
        JSONObject body = post ? new JSONObject(body(exchange)) : new JSONObject();
        if(path.length == 2)
        {
            String name = body.optString("name").trim();
            if(name.isEmpty())
            {
                answer(exchange, 400, new JSONObject().put("error", "name missing"));
                return;
            }
            Album album = new Album(++lastId, name);
            addAll(album, body.optJSONArray("fileIds"));
            device.put(album.id, album);
            answer(exchange, 200, album.toJson());
            return;
        }
        Album album = path.length == 4 && post ? device.get(Long.parseLong(path[2])) : null;
        if(album == null || !("add".equals(path[3]) || "remove".equals(path[3])))
        {
            answer(exchange, 404, new JSONObject().put("error", "no such album"));
            return;
        }
        if("add".equals(path[3]))
        {
            addAll(album, body.optJSONArray("fileIds"));
        }
        else
        {
            JSONArray ids = body.optJSONArray("fileIds");
            for(int i = 0; ids != null && i < ids.length(); i++)
            {
                album.fileIds.remove(ids.getString(i));
            }
        }
        answer(exchange, 200, album.toJson());
    }

    private static void addAll(Album album, JSONArray ids) throws JSONException
    {
        for(int i = 0; ids != null && i < ids.length(); i++)
        {
            if(!album.fileIds.contains(ids.getString(i)))
            {
                album.fileIds.add(ids.getString(i));
            }
        }
    }

    /** An album the device's user made elsewhere; returns its id. */
    public static synchronized long addAlbum(String deviceId, String name, String... fileIds)
    {
        Album album = new Album(++lastId, name);
        album.fileIds.addAll(Arrays.asList(fileIds));
        albums.computeIfAbsent(deviceId, key -> new LinkedHashMap<>()).put(album.id, album);
        return album.id;
    }

    /** The server file ids of the device's album with this name, or null. */
    public static synchronized List<String> fileIds(String deviceId, String name)
    {
        for(Album album : albums.getOrDefault(deviceId, new LinkedHashMap<>()).values())
        {
            if(album.name.equals(name))
            {
                return new ArrayList<>(album.fileIds);
            }
        }
        return null;
    }

    public static synchronized void clear()
    {
        albums.clear();
    }
}
