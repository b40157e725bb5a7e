/*
 * Stand-in for the cloud's files service: it keeps the files uploaded to it (bytes, name, type,
 * creation date, the SHA-256 fingerprint it computes itself) and serves their downloads
 * (GET /files/<fileId>/download). It also keeps the optimize-storage categories: the files the
 * cloud found to be, e.g., blurry (GET /files/optimize/<tag> lists them as JSON).
 */
package standin;

import static standin.StandInServer.send;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FilesStandIn
{
    private static final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> categories = new ConcurrentHashMap<>();

    static void register(HttpServer server)
    {
        server.createContext("/files/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            if(parts.length == 4 && "download".equals(parts[3]) && files.containsKey(parts[2]))
            {
                send(exchange, 200, "application/octet-stream", files.get(parts[2]).bytes);
            }
            else if(parts.length == 4 && "optimize".equals(parts[2]))
            {
                send(exchange, 200, "application/json", category(parts[3]).getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
    }

    /** Keeps an uploaded file and returns its new fileId. */
    public static String upload(String fileName, String mimeType, long created, byte[] bytes)
    {
        String fileId = UUID.randomUUID().toString();
        files.put(fileId, new StoredFile(fileName, mimeType, created, bytes));
        return fileId;
    }

    /** The fileId of a file kept with this name and these bytes, or null. */
    static String find(String fileName, byte[] bytes)
    {
        String fingerprint = sha256(bytes);
        for(Map.Entry<String, StoredFile> file : files.entrySet())
        {
            if(file.getValue().name.equals(fileName) && file.getValue().fingerprint.equals(fingerprint))
            {
                return file.getKey();
            }
        }
        return null;
    }

    /** The fingerprint the cloud records for the file. */
    public static String fingerprint(String fileId)
    {
        return files.get(fileId).fingerprint;
    }

    /** Files the cloud put in an optimize-storage category. */
    public static void addToCategory(String tag, String fileId)
    {
        categories.computeIfAbsent(tag, t -> new CopyOnWriteArrayList<>()).add(fileId);
    }

    public static void clear()
    {
        files.clear();
        categories.clear();
    }

    private static String category(String tag)
    {
        JSONArray array = new JSONArray();
        try
        {
            for(String fileId : categories.getOrDefault(tag, List.of()))
            {
                StoredFile file = files.get(fileId);
                array.put(new JSONObject().put("fileId", fileId).put("fileName", file.name).put("mimeType", file.mimeType)
                        .put("fileSize", file.bytes.length).put("fingerprint", file.fingerprint).put("created", file.created));
            }
        }
        catch(JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    private static final class StoredFile
    {
        final String name;
        final String mimeType;
        final long created;
        final byte[] bytes;
        final String fingerprint;

        StoredFile(String name, String mimeType, long created, byte[] bytes)
        {
            this.name = name;
            this.mimeType = mimeType;
            this.created = created;
            this.bytes = bytes;
            this.fingerprint = sha256(bytes);
        }
    }

    private static String sha256(byte[] bytes)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for(byte b : MessageDigest.getInstance("SHA-256").digest(bytes))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
