/*
 * Stand-in for the query engine of Shopify's Storefront GraphQL API (used by the server stand-in,
 * see Server.java): parses a query or mutation document (selection sets, arguments with literal
 * and variable values, aliases, inline fragments, named fragments, @skip/@include, operation
 * directives such as @inContext) and executes it against a root object whose fields are plain
 * values, maps, lists or resolver functions. Lists asked for with edges/nodes/pageInfo are served
 * as Relay connections (first/after/last/before).
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GraphQL {

    /** A field whose value is computed from its arguments. */
    interface Fn {
        Object get(Map<String, Object> args);
    }

    /** A money amount: MoneyV2 {amount currencyCode} when selected into, else the decimal string. */
    static final class Money {
        final BigDecimal amount;
        final String currency;

        Money(BigDecimal amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("__typename", "MoneyV2");
            m.put("amount", amount.stripTrailingZeros().scale() <= 0 ? amount.setScale(1).toPlainString() : amount.stripTrailingZeros().toPlainString());
            m.put("currencyCode", currency);
            return m;
        }
    }

    /** A list served as a connection with more connection fields (such as filters). */
    static final class ConnectionList extends ArrayList<Object> {
        final Map<String, Object> extra = new LinkedHashMap<>();
    }

    static final class GraphQLException extends RuntimeException {
        GraphQLException(String message) {
            super(message);
        }
    }

    // ---- document model ----

    static final class Var {
        final String name;

        Var(String name) {
            this.name = name;
        }
    }

    static class Selection {
        Map<String, Map<String, Object>> directives = new LinkedHashMap<>();
    }

    static final class Field extends Selection {
        String alias;
        String name;
        Map<String, Object> args = new LinkedHashMap<>();
        List<Selection> selections;

        String key() {
            return alias != null ? alias : name;
        }
    }

    static final class InlineFragment extends Selection {
        String typeCondition;
        List<Selection> selections;
    }

    static final class FragmentSpread extends Selection {
        String name;
    }

    static final class Operation {
        String type = "query";
        String name;
        Map<String, Object> defaults = new HashMap<>();
        List<Selection> selections;
    }

    static final class Document {
        List<Operation> operations = new ArrayList<>();
        Map<String, InlineFragment> fragments = new HashMap<>();
    }

    // ---- parser ----

    static Document parse(String text) {
        return new Parser(text).document();
    }

    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        private void skip() {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '#') {
                    while (i < s.length() && s.charAt(i) != '\n') i++;
                } else if (Character.isWhitespace(c) || c == ',' || c == '\uFEFF') {
                    i++;
                } else {
                    break;
                }
            }
        }

        private boolean peek(char c) {
            skip();
            return i < s.length() && s.charAt(i) == c;
        }

        private boolean eat(char c) {
            if (peek(c)) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw error("expected '" + c + "'");
        }

        private GraphQLException error(String what) {
            return new GraphQLException("Parse error at " + i + ": " + what);
        }

        private String name() {
            skip();
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
            if (start == i) throw error("expected a name");
            return s.substring(start, i);
        }

        Document document() {
            Document doc = new Document();
            while (true) {
                skip();
                if (i >= s.length()) break;
                if (peek('{')) {
                    Operation op = new Operation();
                    op.selections = selectionSet();
                    doc.operations.add(op);
                    continue;
                }
                String word = name();
                if (word.equals("fragment")) {
                    String fname = name();
                    if (!name().equals("on")) throw error("expected 'on'");
                    InlineFragment f = new InlineFragment();
                    f.typeCondition = name();
                    directives(f);
                    f.selections = selectionSet();
                    doc.fragments.put(fname, f);
                } else if (word.equals("query") || word.equals("mutation") || word.equals("subscription")) {
                    Operation op = new Operation();
                    op.type = word;
                    if (!peek('(') && !peek('{') && !peek('@')) op.name = name();
                    if (eat('(')) {
                        while (!eat(')')) {
                            expect('$');
                            String v = name();
                            expect(':');
                            // The declared variable type is parsed and dropped, so variables are
                            // never checked or coerced against it; a missing non-null variable
                            // resolves to null here, whereas a GraphQL server rejects the request.
                            type();
                            if (eat('=')) op.defaults.put(v, value());
                            directives(new Selection());
                        }
                    }
                    // Operation directives, @inContext among them, go to a throwaway Selection and
                    // change nothing, while Shopify's Storefront API uses @inContext to set the
                    // buyer's country and language for prices and content.
                    directives(new Selection());
                    op.selections = selectionSet();
                    doc.operations.add(op);
                } else {
                    throw error("unexpected '" + word + "'");
                }
            }
            return doc;
        }

        private void type() {
            if (eat('[')) {
                type();
                expect(']');
            } else {
                name();
            }
            eat('!');
        }

        private void directives(Selection sel) {
            while (eat('@')) {
                String d = name();
                sel.directives.put(d, peek('(') ? arguments() : new LinkedHashMap<>());
            }
        }

        private Map<String, Object> arguments() {
            Map<String, Object> args = new LinkedHashMap<>();
            expect('(');
            while (!eat(')')) {
                String n = name();
                expect(':');
                args.put(n, value());
            }
            return args;
        }

        private List<Selection> selectionSet() {
            List<Selection> list = new ArrayList<>();
            expect('{');
            while (!eat('}')) {
                if (eat('.')) {
                    expect('.');
                    expect('.');
                    skip();
                    if (s.startsWith("on", i) && i + 2 < s.length() && !Character.isLetterOrDigit(s.charAt(i + 2)) && s.charAt(i + 2) != '_') {
                        name();
                        InlineFragment f = new InlineFragment();
                        f.typeCondition = name();
                        directives(f);
                        f.selections = selectionSet();
                        list.add(f);
                    } else if (peek('{') || peek('@')) {
                        InlineFragment f = new InlineFragment();
                        directives(f);
                        f.selections = selectionSet();
                        list.add(f);
                    } else {
                        FragmentSpread f = new FragmentSpread();
                        f.name = name();
                        directives(f);
                        list.add(f);
                    }
                    continue;
                }
                Field f = new Field();
                String n = name();
                if (eat(':')) {
                    f.alias = n;
                    n = name();
                }
                f.name = n;
                if (peek('(')) f.args = arguments();
                directives(f);
                if (peek('{')) f.selections = selectionSet();
                list.add(f);
            }
            return list;
        }

        private Object value() {
            skip();
            if (i >= s.length()) throw error("expected a value");
            char c = s.charAt(i);
            if (c == '$') {
                i++;
                return new Var(name());
            }
            if (c == '"') return string();
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                while (!eat(']')) list.add(value());
                return list;
            }
            if (c == '{') {
                i++;
                Map<String, Object> obj = new LinkedHashMap<>();
                while (!eat('}')) {
                    String n = name();
                    expect(':');
                    obj.put(n, value());
                }
                return obj;
            }
            if (c == '-' || Character.isDigit(c)) {
                int start = i++;
                boolean decimal = false;
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || ".eE+-".indexOf(s.charAt(i)) >= 0)) {
                    if (!Character.isDigit(s.charAt(i))) decimal = true;
                    i++;
                }
                String num = s.substring(start, i);
                return decimal ? (Object) Double.valueOf(num) : (Object) Long.valueOf(num);
            }
            String word = name();
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    return word; // enum value
            }
        }

        private String string() {
            if (s.startsWith("\"\"\"", i)) {
                int end = s.indexOf("\"\"\"", i + 3);
                if (end < 0) throw error("unterminated block string");
                String v = s.substring(i + 3, end);
                i = end + 3;
                // Block strings are only trimmed, not dedented line by line as the GraphQL spec
                // requires, so indentation inside a multi-line block string stays in the value.
                return v.trim();
            }
            i++;
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            if (i >= s.length()) throw error("unterminated string");
            i++;
            return b.toString();
        }
    }

    // ---- executor ----

    private static final Set<String> MISSING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private final Document doc;
    private final Map<String, Object> variables;
    private final Set<String> concreteTypes;

    private GraphQL(Document doc, Map<String, Object> variables, Set<String> concreteTypes) {
        this.doc = doc;
        this.variables = variables;
        this.concreteTypes = concreteTypes;
    }

    /**
     * Runs the document's operation (the named one, else the first) against the query or mutation
     * root. Returns the response body {data} or {errors}.
     */
    static Map<String, Object> execute(String text, Map<String, Object> variables, String operationName,
                                       Map<String, Object> queryRoot, Map<String, Object> mutationRoot, Set<String> concreteTypes) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Document doc = parse(text);
            if (doc.operations.isEmpty()) throw new GraphQLException("No operation given");
            Operation op = doc.operations.get(0);
            // An operationName that matches nothing falls back to the first operation, as does a
            // document with several operations and no name; the GraphQL spec makes both an error.
            for (Operation o : doc.operations) {
                if (operationName != null && operationName.equals(o.name)) op = o;
            }
            Map<String, Object> vars = new HashMap<>(op.defaults);
            if (variables != null) vars.putAll(variables);
            GraphQL ex = new GraphQL(doc, vars, concreteTypes);
            Map<String, Object> root = op.type.equals("mutation") ? mutationRoot : queryRoot;
            for (Selection sel : ex.flatten(op.selections, root)) {
                Field f = (Field) sel;
                // Only root fields are checked for existence, so introspection fields such as
                // __schema are refused here although GraphQL servers answer them, and unknown
                // nested fields are not refused at all (see selectInto).
                if (!f.name.equals("__typename") && !root.containsKey(f.name)) {
                    throw new GraphQLException("Field '" + f.name + "' doesn't exist on type '"
                            + (op.type.equals("mutation") ? "Mutation" : "QueryRoot") + "'");
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            ex.selectInto(data, root, op.selections);
            out.put("data", data);
        } catch (GraphQLException e) {
            List<Object> errors = new ArrayList<>();
            Map<String, Object> err = new LinkedHashMap<>();
            // Errors carry only a message, without the locations and extensions a GraphQL server
            // such as Shopify's adds, and any error replaces the whole data object rather than
            // nulling one field.
            err.put("message", e.getMessage());
            errors.add(err);
            out.put("errors", errors);
        }
        return out;
    }

    /** Fields of a selection set that apply to obj, fragments expanded, skipped fields left out. */
    private List<Selection> flatten(List<Selection> selections, Map<String, Object> obj) {
        List<Selection> out = new ArrayList<>();
        for (Selection sel : selections) {
            if (skipped(sel)) continue;
            if (sel instanceof Field) {
                out.add(sel);
            } else if (sel instanceof InlineFragment) {
                InlineFragment f = (InlineFragment) sel;
                if (typeMatches(obj, f.typeCondition)) out.addAll(flatten(f.selections, obj));
            } else {
                InlineFragment f = doc.fragments.get(((FragmentSpread) sel).name);
                if (f == null) throw new GraphQLException("Fragment " + ((FragmentSpread) sel).name + " was used, but not defined");
                if (typeMatches(obj, f.typeCondition)) out.addAll(flatten(f.selections, obj));
            }
        }
        return out;
    }

    private boolean skipped(Selection sel) {
        Map<String, Object> skip = sel.directives.get("skip");
        if (skip != null && Boolean.TRUE.equals(resolveValue(skip.get("if")))) return true;
        Map<String, Object> include = sel.directives.get("include");
        return include != null && Boolean.FALSE.equals(resolveValue(include.get("if")));
    }

    /** A type condition holds for the object's own type and for any interface or union name. */
    private boolean typeMatches(Map<String, Object> obj, String type) {
        if (type == null) return true;
        Object own = obj.get("__typename");
        // Any type condition not named in concreteTypes matches every object, so a fragment on an
        // interface or union applies even to types that are not members of it, where GraphQL
        // applies it only to implementing or member types; with concreteTypes {Product}, "... on
        // Node" matches a Collection, and "... on Product" matches only objects whose __typename
        // is Product.
        return type.equals(own) || !concreteTypes.contains(type);
    }

    @SuppressWarnings("unchecked")
    private void selectInto(Map<String, Object> out, Map<String, Object> obj, List<Selection> selections) {
        for (Selection sel : flatten(selections, obj)) {
            Field f = (Field) sel;
            Object value;
            if (f.name.equals("__typename")) {
                value = obj.get("__typename");
            } else {
                // A field the object lacks resolves to null and is reported once per type and
                // field on stderr, while Shopify rejects the whole query as naming a field that
                // doesn't exist on the type.
                if (!obj.containsKey(f.name) && MISSING.add(obj.get("__typename") + "." + f.name)) {
                    System.err.println("server: Storefront field " + obj.get("__typename") + "." + f.name + " is not served (null)");
                }
                Object raw = obj.get(f.name);
                Map<String, Object> args = resolveArgs(f.args);
                if (raw instanceof Fn) raw = ((Fn) raw).get(args);
                value = complete(raw, f, args);
            }
            if (out.containsKey(f.key()) && out.get(f.key()) instanceof Map && value instanceof Map) {
                mergeMaps((Map<String, Object>) out.get(f.key()), (Map<String, Object>) value);
            } else {
                out.put(f.key(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void mergeMaps(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                mergeMaps((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object complete(Object value, Field f, Map<String, Object> args) {
        if (value == null) return null;
        if (value instanceof Money) {
            if (f.selections == null) return ((Money) value).toMap().get("amount");
            value = ((Money) value).toMap();
        }
        if (f.selections == null) return value;
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            if (isConnection(f)) return complete(connection(list, args), f, args);
            List<Object> out = new ArrayList<>();
            for (Object item : list) out.add(complete(item instanceof Fn ? ((Fn) item).get(args) : item, f, args));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            selectInto(out, (Map<String, Object>) value, f.selections);
            return out;
        }
        return value;
    }

    private static boolean isConnection(Field f) {
        for (Selection sel : f.selections) {
            if (sel instanceof Field) {
                String n = ((Field) sel).name;
                if (n.equals("edges") || n.equals("nodes") || n.equals("pageInfo")) return true;
            }
        }
        return false;
    }

    /** Relay connection over a list: cursors are the node ids (or positions), paged by the field's arguments. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> connection(List<Object> all, Map<String, Object> args) {
        List<String> cursors = new ArrayList<>();
        for (int k = 0; k < all.size(); k++) {
            Object n = all.get(k);
            Object id = n instanceof Map ? ((Map<String, Object>) n).get("id") : null;
            cursors.add(id instanceof String ? java.util.Base64.getEncoder().encodeToString(((String) id).getBytes()) : "cursor" + k);
        }
        int from = 0, to = all.size();
        Object after = args.get("after"), before = args.get("before");
        if (after != null && cursors.contains(after.toString())) from = cursors.indexOf(after.toString()) + 1;
        if (before != null && cursors.contains(before.toString())) to = cursors.indexOf(before.toString());
        if (to < from) to = from;
        int start = from, end = to;
        if (args.get("first") instanceof Number) end = Math.min(to, from + ((Number) args.get("first")).intValue());
        if (args.get("last") instanceof Number) start = Math.max(start, end - ((Number) args.get("last")).intValue());
        List<Object> edges = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (int k = start; k < end; k++) {
            Map<String, Object> edge = new LinkedHashMap<>();
            // Edges and connections are typed plain Edge and Connection, not per-type names such
            // as ProductEdge and ProductConnection as in Shopify's schema, so clients switching on
            // __typename see these names.
            edge.put("__typename", "Edge");
            edge.put("cursor", cursors.get(k));
            edge.put("node", all.get(k));
            edges.add(edge);
            nodes.add(all.get(k));
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("__typename", "PageInfo");
        pageInfo.put("hasNextPage", end < all.size());
        pageInfo.put("hasPreviousPage", start > 0);
        pageInfo.put("startCursor", start < end ? cursors.get(start) : null);
        pageInfo.put("endCursor", start < end ? cursors.get(end - 1) : null);
        Map<String, Object> conn = new LinkedHashMap<>();
        conn.put("__typename", "Connection");
        conn.put("edges", edges);
        conn.put("nodes", nodes);
        conn.put("pageInfo", pageInfo);
        conn.put("totalCount", all.size());
        if (all instanceof ConnectionList) conn.putAll(((ConnectionList) all).extra);
        return conn;
    }

    private Map<String, Object> resolveArgs(Map<String, Object> args) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : args.entrySet()) out.put(e.getKey(), resolveValue(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object resolveValue(Object v) {
        if (v instanceof Var) return variables.get(((Var) v).name);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(resolveValue(o));
            return out;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), resolveValue(e.getValue()));
            return out;
        }
        return v;
    }
}
