/*
 * Stand-in for the cloud's Explore service (GET /explore/tags): it keeps the backed-up files a
 * test adds, with the facts the cloud would have found (place, holiday, selfie), and answers with
 * the four Explore categories computed from them. Places and Holidays group files by place and
 * holiday; Videos and Selfies group them by year. A category with no groups is a placeholder.
 */
package standin;

import static standin.StandInServer.answer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class ExploreStandIn
{
    private static final List<JSONObject> files = new CopyOnWriteArrayList<>();

    static void register(HttpServer server)
    {
        server.createContext("/explore/tags", exchange -> {
            try
            {
                answer(exchange, 200, tags());
            }
            catch(JSONException e)
            {
                throw new IOException(e);
            }
        });
    }

    /** A backed-up file; place and holiday may be null. */
    public static void addFile(String fileId, String fileName, String mimeType, long created, String place, String holiday, boolean selfie)
    {
        try
        {
            files.add(new JSONObject().put("fileId", fileId).put("fileName", fileName).put("mimeType", mimeType)
                    .put("fileCreationDate", created).put("place", place).put("holiday", holiday).put("selfie", selfie));
        }
        catch(JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static void clear()
    {
        files.clear();
    }

    private static JSONObject tags() throws JSONException
    {
        JSONArray tags = new JSONArray();
        tags.put(category("Places", f -> f.optString("place", null)));
        tags.put(category("Holidays", f -> f.optString("holiday", null)));
        tags.put(category("Videos", f -> f.optString("mimeType").startsWith("video/") ? year(f) : null));
        tags.put(category("Selfies", f -> f.optBoolean("selfie") ? year(f) : null));
        return new JSONObject().put("tags", tags);
    }

    private static JSONObject category(String name, Function<JSONObject, String> groupOf) throws JSONException
    {
        Map<String, JSONObject> groups = new TreeMap<>();
        for(JSONObject file : files)
        {
            String key = groupOf.apply(file);
            if(key == null)
            {
                continue;
            }
            JSONObject group = groups.get(key);
            if(group == null)
            {
                group = new JSONObject().put("tagName", key).put("displayName", key)
                        .put("fileIds", new JSONArray()).put("files", new JSONArray());
                groups.put(key, group);
            }
            group.getJSONArray("fileIds").put(file.getString("fileId"));
            group.getJSONArray("files").put(new JSONObject().put("fileId", file.getString("fileId"))
                    .put("fileName", file.getString("fileName")).put("mimeType", file.getString("mimeType"))
                    .put("fileCreationDate", file.getLong("fileCreationDate")));
        }
        return new JSONObject().put("tagName", name).put("displayName", name)
                .put("isPlaceHolder", groups.isEmpty()).put("groups", new JSONArray(groups.values()));
    }

    private static String year(JSONObject file)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(file.optLong("fileCreationDate"));
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
}
