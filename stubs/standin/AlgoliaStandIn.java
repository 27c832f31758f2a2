/**
 * Stand-in for the Algolia search service, the hosts <app id>-dsn.algolia.net, <app id>.algolia.net
 * and <app id>-1/2/3.algolianet.com that algoliasearch-android's Client calls. It answers an
 * index query, POST /1/indexes/<index>/query with the body {"params": "<url-encoded search
 * parameters>"}, from a JSON data file that maps each index name to its records, e.g.
 * {"albums": [{"album_name": "summer trip", "object_id": "a1"}], "users": [...]}.
 *
 * As Algolia does when an index sets no searchable attributes, a record matches when every word
 * of the query begins a word of one of its string attributes, ignoring case; an empty query
 * matches every record. A hit holds only the attributes named by attributesToRetrieve (every
 * attribute when it is missing or "*"), plus objectID when the record has one; hitsPerPage
 * (default 20) and page select the hits sent. A query on an index the file does not name, or
 * with no file, answers 404 "Index does not exist" as Algolia does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class AlgoliaStandIn extends StandInHandler {

    private static final Pattern QUERY_PATH = Pattern.compile("/1/indexes/([^/]+)/query");
    private static final String WORD_SEPARATORS = "[^\\p{L}\\p{N}]+";
    private static final int DEFAULT_HITS_PER_PAGE = 20;

    private final File data;

    AlgoliaStandIn(File data) {
        this.data = data;
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws Exception {
        Matcher path = QUERY_PATH.matcher(exchange.getRequestURI().getRawPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
            send(exchange, 404, error("Not found", 404));
            return;
        }
        JSONArray records = records(URLDecoder.decode(path.group(1), "UTF-8"));
        if (records == null) {
            send(exchange, 404, error("Index does not exist", 404));
            return;
        }

        JSONObject request = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        Map<String, String> params = params(request);
        String query = params.containsKey("query") ? params.get("query") : "";
        List<String> attributes = attributes(params.get("attributesToRetrieve"));
        int hitsPerPage = params.containsKey("hitsPerPage") ? Integer.parseInt(params.get("hitsPerPage")) : DEFAULT_HITS_PER_PAGE;
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;

        List<JSONObject> matches = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && matches(record, query)) {
                matches.add(record);
            }
        }
        JSONArray hits = new JSONArray();
        for (int i = page * hitsPerPage; i < matches.size() && i < (page + 1) * hitsPerPage; i++) {
            hits.put(retrieve(matches.get(i), attributes));
        }

        JSONObject answer = new JSONObject();
        answer.put("hits", hits);
        answer.put("nbHits", matches.size());
        answer.put("page", page);
        answer.put("nbPages", hitsPerPage > 0 ? (matches.size() + hitsPerPage - 1) / hitsPerPage : 0);
        answer.put("hitsPerPage", hitsPerPage);
        answer.put("processingTimeMS", 1);
        answer.put("exhaustiveNbHits", true);
        answer.put("query", query);
        answer.put("params", request.optString("params", ""));
        send(exchange, 200, answer.toString());
    }

    /**
     * The records of the index, read from the data file now; null when the index is missing.
     */
    private JSONArray records(String index) throws Exception {
        if (data == null || !data.isFile()) {
            return null;
        }
        JSONObject indexes = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        return indexes.optJSONArray(index);
    }

    /**
     * The search parameters: the url-encoded "params" string, and any parameter given as a field
     * of the body itself.
     */
    private static Map<String, String> params(JSONObject request) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : request.optString("params", "").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            params.put(name, value);
        }
        Iterator<String> names = request.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (!name.equals("params")) {
                params.put(name, String.valueOf(request.get(name)));
            }
        }
        return params;
    }

    /**
     * The attributes to retrieve, from a JSON array or a comma-separated list; null for all.
     */
    private static List<String> attributes(String value) throws Exception {
        if (value == null) {
            return null;
        }
        List<String> attributes = new ArrayList<>();
        if (value.trim().startsWith("[")) {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                attributes.add(array.getString(i));
            }
        } else {
            for (String attribute : value.split(",")) {
                if (!attribute.trim().isEmpty()) {
                    attributes.add(attribute.trim());
                }
            }
        }
        return attributes.contains("*") ? null : attributes;
    }

    /**
     * Whether every word of the query begins a word of one of the record's string attributes.
     */
    private static boolean matches(JSONObject record, String query) {
        List<String> words = new ArrayList<>();
        Iterator<String> names = record.keys();
        while (names.hasNext()) {
            Object value = record.opt(names.next());
            if (value instanceof String) {
                for (String word : ((String) value).toLowerCase(Locale.ROOT).split(WORD_SEPARATORS)) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
            }
        }
        for (String queryWord : query.toLowerCase(Locale.ROOT).split(WORD_SEPARATORS)) {
            if (queryWord.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (String word : words) {
                if (word.startsWith(queryWord)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hit for a record: the attributes asked for, and its objectID.
     */
    private static JSONObject retrieve(JSONObject record, List<String> attributes) throws Exception {
        JSONObject hit = new JSONObject();
        Iterator<String> names = record.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (attributes == null || attributes.contains(name) || name.equals("objectID")) {
                hit.put(name, record.get(name));
            }
        }
        return hit;
    }

    private static String error(String message, int status) throws Exception {
        return new JSONObject().put("message", message).put("status", status).toString();
    }
}
