/**
 * Stand-in for the Branch link service that the Branch Android SDK (io.branch.referral 2.19.5)
 * calls at api.branch.io and cdn.branch.io. POST /v1/url (BranchUniversalObject.generateShortUrl)
 * makes a short link for the link data it is given, keeps the link's data and answers
 * {"url": ...}. POST /v1/install (first session) and /v1/open (later sessions) start a session
 * and answer the session's referring params as the JSON string "data": the kept data of the link
 * the app was opened with when that is one of these short links, else a description of the
 * other link ({"+clicked_branch_link": false, "+non_branch_link": <the link>}), else no link.
 * GET cdn.branch.io/sdk/uriskiplist_v1.json answers the list of URI patterns that the SDK must not
 * send; every other request (close, events) is accepted with 200 {}.
 *
 * The short links are made on the app's own links host, the domain its manifest opens
 * SplashActivity for, as the Branch dashboard would set it. They are kept as long as this class
 * is loaded (the JVM, or a Robolectric sandbox), as long as the SDK's own cache of the links it
 * made, so a link made before the stand-ins were restarted still opens with its data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class BranchStandIn extends StandInHandler {

    /** The host of the short links: the app's links host. */
    private static final String LINK_DOMAIN = "https://photoalbums.example";
    /** Link properties that the referring params carry with a "~" before their name. */
    private static final String[] LINK_PROPERTIES = {"channel", "feature", "stage", "campaign", "tags", "alias"};

    private static final Map<String, JSONObject> links = new ConcurrentHashMap<>();
    private static final AtomicInteger linkCount = new AtomicInteger();
    private static final AtomicInteger idCount = new AtomicInteger();

    @Override
    protected void answer(HttpExchange exchange, String body) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        if (host != null && host.toLowerCase().startsWith("cdn.")) {
            if (path.equals("/sdk/uriskiplist_v1.json")) {
                send(exchange, 200, skipList());
            } else {
                send(exchange, 404, "{}");
            }
            return;
        }
        JSONObject request = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        if (path.equals("/v1/install")) {
            send(exchange, 200, session(request, true).toString());
        } else if (path.equals("/v1/open")) {
            send(exchange, 200, session(request, false).toString());
        } else if (path.equals("/v1/url")) {
            send(exchange, 200, new JSONObject().put("url", shortLink(request)).toString());
        } else {
            send(exchange, 200, "{}");
        }
    }

    /**
     * Starts a session: the device keeps the ids it sent; the referring params come from the
     * link the app was opened with.
     */
    private static JSONObject session(JSONObject request, boolean install) throws Exception {
        String identity = request.optString("identity_id", "");
        if (identity.isEmpty()) {
            identity = String.valueOf(1000 + idCount.incrementAndGet());
        }
        String fingerprint = request.optString("device_fingerprint_id", "");
        if (fingerprint.isEmpty()) {
            fingerprint = String.valueOf(1000 + idCount.incrementAndGet());
        }
        JSONObject answer = new JSONObject();
        answer.put("session_id", String.valueOf(1000 + idCount.incrementAndGet()));
        answer.put("identity_id", identity);
        answer.put("device_fingerprint_id", fingerprint);
        answer.put("link", LINK_DOMAIN + "/a/" + request.optString("branch_key") + "?%24identity_id=" + identity);
        answer.put("data", referringParams(openedLink(request), install).toString());
        return answer;
    }

    /**
     * The link the app was opened with, as the SDK sends it; "" for none.
     */
    private static String openedLink(JSONObject request) {
        String link = request.optString("android_app_link_url", "");
        if (link.isEmpty()) {
            link = request.optString("external_intent_uri", "");
        }
        return link;
    }

    /**
     * The referring params of a session opened with the link: the data kept for one of the
     * short links with the link's properties, or a description of any other link.
     */
    private static JSONObject referringParams(String link, boolean install) throws Exception {
        JSONObject kept = links.get(withoutQuery(link));
        JSONObject params = new JSONObject();
        if (kept != null) {
            JSONObject data = kept.optJSONObject("data");
            if (data != null) {
                Iterator<String> names = data.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    params.put(name, data.get(name));
                }
            }
            for (String property : LINK_PROPERTIES) {
                if (kept.has(property)) {
                    params.put("~" + property, kept.get(property));
                }
            }
            params.put("~referring_link", withoutQuery(link));
            params.put("+clicked_branch_link", true);
            params.put("+match_guaranteed", true);
        } else {
            params.put("+clicked_branch_link", false);
            if (!link.isEmpty()) {
                params.put("+non_branch_link", link);
            }
        }
        params.put("+is_first_session", install);
        return params;
    }

    /**
     * Makes and keeps a short link for the link data and properties of the request.
     */
    private static String shortLink(JSONObject request) throws Exception {
        JSONObject kept = new JSONObject();
        Object data = request.opt("data");
        if (data instanceof String) {
            data = new JSONObject((String) data);
        }
        kept.put("data", data instanceof JSONObject ? data : new JSONObject());
        for (String property : LINK_PROPERTIES) {
            Object value = request.opt(property);
            // the SDK sends "" and [] for the properties that are not set
            if (value != null && !"".equals(value) && !(value instanceof JSONArray && ((JSONArray) value).length() == 0)) {
                kept.put(property, value);
            }
        }
        String url = LINK_DOMAIN + "/l/" + Integer.toString(1000 + linkCount.incrementAndGet(), 36);
        links.put(url, kept);
        return url;
    }

    private static String withoutQuery(String link) {
        int query = link.indexOf('?');
        return query < 0 ? link : link.substring(0, query);
    }

    /**
     * The SDK's list of URI patterns that hold secrets (read from one line).
     */
    private static String skipList() throws Exception {
        JSONArray patterns = new JSONArray();
        patterns.put("^fb\\d+:");
        patterns.put("^li\\d+:");
        patterns.put("^pdk\\d+:");
        patterns.put("^twitterkit-.*:");
        patterns.put("^com\\.googleusercontent\\.apps\\.\\d+-.*:\\/oauth");
        patterns.put("^(?i)(?!(http|https):).*(:|:.*\\b)(password|o?auth|o?auth.?token|access|access.?token)\\b");
        patterns.put("^(?i)((http|https):\\/\\/).*[\\/|?|#].*\\b(password|o?auth|o?auth.?token|access|access.?token)\\b");
        return new JSONObject().put("version", 1).put("uri_skip_list", patterns).toString();
    }
}
