/*
 * Stand-in for the cloud's upload service (POST /uploads?deviceId=<device>&name=<file name>&created=<ms>,
 * the file's bytes as the body, its MIME type as Content-Type): it hands each file to the files
 * stand-in (FilesStandIn, which keeps it and serves its download) and to the Explore stand-in, records
 * its size under the device that uploaded it (the account's storage used) and answers {"fileId": ...}.
 * A file it already holds (same name and bytes) keeps its fileId. An empty body is refused (400).
 * It also remembers the names uploaded, for tests.
 */
package standin;

import static standin.StandInServer.answer;
import static standin.StandInServer.bytes;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UploadsStandIn
{
    private static final List<String> names = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> bytesByDevice = new ConcurrentHashMap<>();

    static void register(HttpServer server)
    {
        server.createContext("/uploads", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for(String field : raw == null ? new String[0] : raw.split("&"))
            {
                int eq = field.indexOf('=');
                if(eq > 0)
                {
                    query.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = bytes(exchange);
            String answer;
            int code;
            if(!"POST".equals(exchange.getRequestMethod()) || body.length == 0)
            {
                code = 400;
                answer = "{\"error\":\"POST a file's bytes\"}";
            }
            else
            {
                String name = query.get("name");
                String mimeType = exchange.getRequestHeaders().getFirst("Content-Type");
                long created = Long.parseLong(query.getOrDefault("created", "0"));
                String fileId = FilesStandIn.find(name, body);
                if(fileId == null)
                {
                    fileId = FilesStandIn.upload(name, mimeType, created, body);
                    ExploreStandIn.addFile(fileId, name, mimeType, created, null, null, false);
                    bytesByDevice.merge(query.getOrDefault("deviceId", ""), (long) body.length, Long::sum);
                }
                names.add(name);
                code = 200;
                answer = "{\"fileId\":\"" + fileId + "\"}";
            }
            answer(exchange, code, answer);
        });
    }

    /** The names of the files uploaded so far, in order. */
    public static List<String> uploadedNames()
    {
        return new ArrayList<>(names);
    }

    /** The bytes of all files the device uploaded. */
    static long bytesUploadedBy(String deviceId)
    {
        return bytesByDevice.getOrDefault(deviceId, 0L);
    }

    public static void clear()
    {
        names.clear();
    }
}
