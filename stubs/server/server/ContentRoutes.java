// Stand-in for the content API behind url.properties' base_url (cms.tvchannel.example/api/): the CMS
// "supercontents" collection, every item of the arrays in stubs/data/content/supercontents/*.json,
// queried with the app's query language ($filter, q, $orderby, $skip/$top, $select) or read by id (with
// the fields only a single item carries: stubs/data/content/details.json); and the media link service,
// the stream url of a media file's path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class ContentRoutes {
    static final String HOST = "cms.tvchannel.example";
    private static final String COLLECTION = "content/supercontents";
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\\(|\\)|[^\\s()]+");

    private ContentRoutes() {
    }

    static void register() {
        StubServer.route(HOST, ContentRoutes::supercontents);
        StubServer.route(HOST, ContentRoutes::mediaLink);
    }

    private static MockResponse supercontents(StubServer.Request request) throws Exception {
        String prefix = "/api/supercontents";
        if (!request.path.startsWith(prefix)) {
            return null;
        }
        String id = request.path.substring(prefix.length());
        if (id.startsWith("/") && id.length() > 1) {
            for (JsonObject item : collection()) {
                if (id.substring(1).equalsIgnoreCase(text(item.get("_Id")))) {
                    return StubServer.json(withDetails(item, details()));
                }
            }
            return StubServer.status(404);
        }
        return id.isEmpty() ? StubServer.json(query(collection(), request)) : null;
    }

    /** The item with its details: their fields added, their arrays appended to the item's. */
    private static JsonObject withDetails(JsonObject item, JsonObject allDetails) {
        JsonElement details = allDetails.get(text(item.get("_Id")));
        if (details == null) {
            return item;
        }
        JsonObject whole = item.deepCopy();
        for (Map.Entry<String, JsonElement> field : details.getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonArray() && whole.has(field.getKey())) {
                whole.getAsJsonArray(field.getKey()).addAll(field.getValue().getAsJsonArray());
            } else {
                whole.add(field.getKey(), field.getValue());
            }
        }
        return whole;
    }

    /** v2/medialink?path=: the stream url of the media file with that path, 404 for a path no item has. */
    private static MockResponse mediaLink(StubServer.Request request) throws Exception {
        if (!request.path.equals("/api/v2/medialink")) {
            return null;
        }
        String path = request.query("path");
        JsonObject details = details();
        for (JsonObject item : collection()) {
            JsonElement files = withDetails(item, details).get("Files");
            for (JsonElement file : files == null ? new JsonArray() : files.getAsJsonArray()) {
                if (path != null && path.equals(text(file.getAsJsonObject().get("Path")))) {
                    JsonObject link = new JsonObject();
                    link.addProperty("Url", "https://media.tvchannel.example/hls" + path + "/playlist.m3u8");
                    return StubServer.json(link);
                }
            }
        }
        return StubServer.status(404);
    }

    /** Each item's details by its id. */
    private static JsonObject details() throws Exception {
        return StubServer.json("content/details.json").getAsJsonObject();
    }

    /** Every item of the collection, in file-name order then array order. */
    static List<JsonObject> collection() throws Exception {
        String[] names = StubServer.dataFile(COLLECTION).list();
        Arrays.sort(names);
        List<JsonObject> items = new ArrayList<>();
        for (String name : names) {
            JsonElement data = StubServer.json(COLLECTION + "/" + name);
            for (JsonElement item : data.getAsJsonArray()) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /** Filters, orders, pages and projects the items as the request's query asks. */
    static JsonArray query(List<JsonObject> items, StubServer.Request request) {
        Predicate<JsonObject> match = item -> true;
        for (String filter : request.url.queryParameterValues("$filter")) {
            match = match.and(new Filter(filter).parse());
        }
        String q = request.query("q");
        if (q != null) {
            match = match.and(q(JsonParser.parseString(q).getAsJsonObject()));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (match.test(item)) {
                found.add(item);
            }
        }
        String orderBy = request.query("$orderby");
        if (orderBy != null) {
            found.sort(order(orderBy));
        }
        int skip = Math.min(found.size(), number(request.query("$skip"), 0));
        int top = number(request.query("$top"), found.size());
        String select = request.query("$select");
        JsonArray answer = new JsonArray();
        for (JsonObject item : found.subList(skip, Math.min(found.size(), skip + top))) {
            answer.add(select == null ? item : select(item, select));
        }
        return answer;
    }

    /** q: {Field: value} or {Field: {$in: [values]}}; a value ending in "/" takes a folder and all below it. */
    static Predicate<JsonObject> q(JsonObject query) {
        Predicate<JsonObject> match = item -> true;
        for (Map.Entry<String, JsonElement> condition : query.entrySet()) {
            String field = condition.getKey();
            JsonElement value = condition.getValue();
            JsonArray accepted = new JsonArray();
            if (value.isJsonObject() && value.getAsJsonObject().has("$in")) {
                accepted = value.getAsJsonObject().getAsJsonArray("$in");
            } else {
                accepted.add(value);
            }
            final JsonArray values = accepted;
            match = match.and(item -> {
                String actual = text(item.get(field));
                for (JsonElement wanted : values) {
                    String text = text(wanted).trim();
                    if (text.equals(actual) || text.endsWith("/") && actual != null && actual.startsWith(text)) {
                        return true;
                    }
                }
                return false;
            });
        }
        return match;
    }

    /** $orderby: "Field [asc|desc], ..."; numbers compare as numbers, the rest as text, absent first. */
    private static Comparator<JsonObject> order(String orderBy) {
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String key : orderBy.split(",")) {
            String[] parts = key.trim().split("\\s+");
            Comparator<JsonElement> values = Comparator.nullsFirst((x, y) ->
                    x.isJsonPrimitive() && x.getAsJsonPrimitive().isNumber() && y.isJsonPrimitive() && y.getAsJsonPrimitive().isNumber()
                            ? Double.compare(x.getAsDouble(), y.getAsDouble()) : text(x).compareTo(text(y)));
            Comparator<JsonObject> byKey = Comparator.comparing(item -> absentAsNull(item.get(parts[0])), values);
            order = order.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? byKey.reversed() : byKey);
        }
        return order;
    }

    private static JsonObject select(JsonObject item, String select) {
        JsonObject picked = new JsonObject();
        for (String field : select.split(",")) {
            if (item.has(field.trim())) {
                picked.add(field.trim(), item.get(field.trim()));
            }
        }
        return picked;
    }

    private static JsonElement absentAsNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element;
    }

    static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null
                : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static int number(String text, int absent) {
        return text == null ? absent : Integer.parseInt(text.trim());
    }

    /**
     * $filter, the OData subset the app writes: comparisons "Field eq|ne literal", "and", "or",
     * parentheses, and "Collection/any(x: x/Field eq literal)" over an array field.
     */
    private static final class Filter {
        private final List<String> tokens = new ArrayList<>();
        private int next;
        private String variable;

        Filter(String text) {
            Matcher matcher = TOKEN.matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> expression = or();
            if (next != tokens.size()) {
                throw new IllegalArgumentException("$filter: unexpected " + tokens.get(next));
            }
            return expression;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> left = and();
            while (accept("or")) {
                left = left.or(and());
            }
            return left;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> left = term();
            while (accept("and")) {
                left = left.and(term());
            }
            return left;
        }

        private Predicate<JsonObject> term() {
            if (accept("(")) {
                Predicate<JsonObject> inner = or();
                expect(")");
                return inner;
            }
            String field = take();
            if (field.endsWith("/any")) {
                String collection = field.substring(0, field.length() - "/any".length());
                expect("(");
                String outer = variable;
                // The token after "(" is always taken as the lambda variable. So OData's
                // argument-free form Collection/any(), which OData defines as true for any
                // non-empty collection, makes this stub throw "ends too early".
                variable = take().replace(":", "");
                Predicate<JsonObject> inner = or();
                variable = outer;
                expect(")");
                return item -> {
                    JsonElement array = item.get(collection);
                    if (array != null && array.isJsonArray()) {
                        for (JsonElement element : array.getAsJsonArray()) {
                            if (element.isJsonObject() && inner.test(element.getAsJsonObject())) {
                                return true;
                            }
                        }
                    }
                    return false;
                };
            }
            String name = variable != null && field.startsWith(variable + "/") ? field.substring(variable.length() + 1) : field;
            String operator = take();
            String literal = take();
            String value = literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'")
                    : literal.equals("null") ? null : literal;
            boolean equal = operator.equals("eq");
            // Only eq and ne are accepted. Any other operator throws here, including OData's gt,
            // ge, lt and le, which OData defines as ordered comparisons.
            if (!equal && !operator.equals("ne")) {
                throw new IllegalArgumentException("$filter: unknown operator " + operator);
            }
            return item -> (value == null ? text(item.get(name)) == null : value.equals(text(item.get(name)))) == equal;
        }

        private boolean accept(String token) {
            if (next < tokens.size() && tokens.get(next).equals(token)) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("$filter: " + token + " expected");
            }
        }

        private String take() {
            if (next >= tokens.size()) {
                throw new IllegalArgumentException("$filter: ends too early");
            }
            return tokens.get(next++);
        }
    }
}
