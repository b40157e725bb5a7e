/*
 * Stand-in for the OpenID provider ("Persona") the app signs in with. A plain provider for tests and
 * the start command, not a real one: discovery, an authorization endpoint that signs in whoever the
 * login hint names (no password page) and answers with a code, and a token endpoint that exchanges
 * a code (checking its PKCE verifier) or a refresh token for tokens. No id_token is issued.
 * The provisioning stand-in asks isIssuedAccessToken whether an access token came from here.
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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OpenIdStandIn
{
    private static final String BASE = "/openid";

    /** code -> the authorization it stands for */
    private static final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** access token -> login */
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> login */
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static volatile boolean expireNext;
    private static volatile boolean refuseNextRefresh;

    static void register(HttpServer server)
    {
        server.createContext(BASE + "/.well-known/openid-configuration", exchange -> {
            String issuer = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE;
            answer(exchange, 200, json("issuer", issuer, "authorization_endpoint", issuer + "/authorize",
                    "token_endpoint", issuer + "/token", "jwks_uri", issuer + "/jwks",
                    "response_types_supported", new JSONArray().put("code"),
                    "subject_types_supported", new JSONArray().put("public"),
                    "id_token_signing_alg_values_supported", new JSONArray().put("RS256"),
                    "code_challenge_methods_supported", new JSONArray().put("S256").put("plain")));
        });
        // No id_token is signed here, so the key set is empty.
        server.createContext(BASE + "/jwks", exchange -> answer(exchange, 200, json("keys", new JSONArray())));
        server.createContext(BASE + "/authorize", OpenIdStandIn::authorize);
        server.createContext(BASE + "/token", OpenIdStandIn::token);
    }

    /** Whether the access token was issued here and is still good. */
    public static boolean isIssuedAccessToken(String token)
    {
        return token != null && accessTokens.containsKey(token);
    }

    /** The next access token issued has expired before it is used; its refresh token stays good. */
    public static void expireNextAccessToken()
    {
        expireNext = true;
    }

    /** The next refresh is refused, as for a revoked refresh token; later ones are answered. */
    public static void refuseNextRefresh()
    {
        refuseNextRefresh = true;
    }

    private static void authorize(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if(redirect == null || query.get("client_id") == null)
        {
            answer(exchange, 400, error("invalid_request", "client_id and redirect_uri are required"));
            return;
        }
        String state = query.get("state") == null ? "" : "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
        String login = query.get("login_hint");
        String location;
        if(!"code".equals(query.get("response_type")))
        {
            location = redirect + "?error=unsupported_response_type" + state;
        }
        else if(login == null || login.isEmpty())
        {
            // A real provider would show its login page; this one signs in only the hinted login.
            location = redirect + "?error=login_required" + state;
        }
        else
        {
            String code = UUID.randomUUID().toString();
            codes.put(code, query);
            location = redirect + "?code=" + code + state;
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void token(HttpExchange exchange) throws IOException
    {
        if(!"POST".equals(exchange.getRequestMethod()))
        {
            answer(exchange, 405, error("invalid_request", "POST only"));
            return;
        }
        Map<String, String> form = form(body(exchange));
        String login;
        String refreshToken;
        if("authorization_code".equals(form.get("grant_type")))
        {
            Map<String, String> authorization = codes.remove(String.valueOf(form.get("code")));
            if(authorization == null || !authorization.get("client_id").equals(form.get("client_id"))
                    || !authorization.get("redirect_uri").equals(form.get("redirect_uri")))
            {
                answer(exchange, 400, error("invalid_grant", "unknown or used code"));
                return;
            }
            if(!verifierMatches(authorization, form.get("code_verifier")))
            {
                answer(exchange, 400, error("invalid_grant", "code_verifier does not match"));
                return;
            }
            login = authorization.get("login_hint");
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, login);
        }
        else if("refresh_token".equals(form.get("grant_type")))
        {
            refreshToken = form.get("refresh_token");
            login = refreshToken == null || refuseNextRefresh ? null : refreshTokens.get(refreshToken);
            refuseNextRefresh = false;
            if(login == null)
            {
                answer(exchange, 400, error("invalid_grant", "unknown refresh token"));
                return;
            }
        }
        else
        {
            answer(exchange, 400, error("unsupported_grant_type", String.valueOf(form.get("grant_type"))));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        if(!expireNext)
        {
            accessTokens.put(accessToken, login);
        }
        expireNext = false;
        answer(exchange, 200, json("access_token", accessToken, "token_type", "Bearer", "expires_in", 3600,
                "refresh_token", refreshToken, "scope", "openid email"));
    }

    /** PKCE: the verifier must hash (S256) or equal (plain) the challenge the authorization carried. */
    private static boolean verifierMatches(Map<String, String> authorization, String verifier)
    {
        String challenge = authorization.get("code_challenge");
        if(challenge == null)
        {
            return true;
        }
        if(verifier == null)
        {
            return false;
        }
        if("plain".equals(authorization.get("code_challenge_method")))
        {
            return challenge.equals(verifier);
        }
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws IOException
    {
        Map<String, String> values = new HashMap<>();
        if(text != null && !text.isEmpty())
        {
            for(String pair : text.split("&"))
            {
                int eq = pair.indexOf('=');
                if(eq > 0)
                {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static JSONObject error(String code, String description)
    {
        return json("error", code, "error_description", description);
    }

    private static JSONObject json(Object... keysAndValues)
    {
        try
        {
            JSONObject json = new JSONObject();
            for(int i = 0; i < keysAndValues.length; i += 2)
            {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        }
        catch(JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
