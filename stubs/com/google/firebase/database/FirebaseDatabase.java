/* Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree per process.
 * Nodes are TreeMaps in Firebase key order, copied on write (so a snapshot never changes under a
 * listener); leaves are String, Long, Double or Boolean. Value events are posted to the main
 * looper, as Firebase delivers them. The tree starts with the content of stubs/data/database.json
 * (read relative to the working directory, the project folder under Maven), the nodes that the
 * real database serves to every user. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String SERVER_TIME_OFFSET = ".info/serverTimeOffset";
    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** The content at the start, shared by reference: nodes are never changed in place. */
    private static final Object STARTING_CONTENT = load(new File("stubs/data/database.json"));
    private static Object root = STARTING_CONTENT;
    private static final List<Registration> registrations = new ArrayList<>();
    /** onDisconnect() writes, {path, value}: kept only, as this database never disconnects. */
    private static final List<Object[]> onDisconnectWrites = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(normalize(path));
    }

    // ---- the tree -------------------------------------------------------------------------

    private static Object load(File json) {
        try {
            return toTree(new Gson().fromJson(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), Map.class), 0);
        } catch (IOException e) {
            throw new IllegalStateException("could not read " + json, e);
        }
    }

    /** Drops empty segments: "/a//b/" becomes "a/b"; the root is "". */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : "/").append(s);
        }
        return sb.toString();
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static synchronized DataSnapshot read(String path) {
        String[] keys = segments(path);
        if (path.equals(SERVER_TIME_OFFSET)) return new DataSnapshot("serverTimeOffset", 0.0);
        Object node = root;
        for (String k : keys) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], node);
    }

    /** Sets each absolute path to its value in order, then posts an event to every listener
     *  whose path is at, under or above one of them. */
    static synchronized void write(Map<String, Object> writes) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = put(root, segments(e.getKey()), 0, toTree(e.getValue(), now));
        }
        for (Registration r : registrations) {
            for (String p : writes.keySet()) {
                if (!r.path.startsWith(".info") && (within(p, r.path) || within(r.path, p))) {
                    r.deliver(read(r.path));
                    break;
                }
            }
        }
    }

    private static boolean within(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = put(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) copy.remove(keys[i]); else copy.put(keys[i], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Converts a written value the way Firebase stores it: Maps and Collections (index keys)
     *  become nodes, numbers become Long (whole values) or Double, ServerValue.TIMESTAMP becomes
     *  the write time, any other object is read through its public getters and fields (minus
     *  {@link Exclude}); nulls and empty nodes are left out. */
    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (!(n instanceof Float || n instanceof Double || n instanceof java.math.BigDecimal)) return n.longValue();
            double d = n instanceof Float ? Double.parseDouble(n.toString()) : n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : d;
        }
        if (v instanceof Character || v instanceof Enum) return v instanceof Enum ? ((Enum<?>) v).name() : v.toString();
        Map<?, ?> map;
        if (v instanceof Map) {
            map = (Map<?, ?>) v;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
        } else if (v instanceof Collection) {
            Map<Integer, Object> byIndex = new HashMap<>();
            for (Object o : (Collection<?>) v) byIndex.put(byIndex.size(), o);
            map = byIndex;
        } else {
            map = properties(v);
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object child = toTree(e.getValue(), now);
            if (child != null) node.put(String.valueOf(e.getKey()), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class)) {
                    out.put(f.getName(), f.get(bean));
                }
            }
            for (Method m : bean.getClass().getMethods()) {
                String name = DataSnapshot.getterProperty(m);
                if (name != null) out.put(name, m.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read " + bean.getClass().getName(), e);
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("No properties to serialize found on class " + bean.getClass().getName());
        }
        return out;
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long l = Long.parseLong(k);
        return l == (int) l ? (int) l : null;
    }

    // ---- listeners ------------------------------------------------------------------------

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void listen(String path, ValueEventListener listener, boolean single) {
        Registration r = new Registration(path, listener, single);
        if (!single) registrations.add(r);
        r.deliver(read(path));
    }

    static synchronized void unlisten(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    private static synchronized boolean active(Registration r) {
        return registrations.contains(r);
    }

    static synchronized void keepOnDisconnect(String path, Object value) {
        onDisconnectWrites.add(new Object[]{path, value});
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean single;

        Registration(String path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }

        /** Posts the snapshot; it is dropped if the listener is removed before it runs. */
        void deliver(DataSnapshot snapshot) {
            post(() -> {
                if (single || active(this)) listener.onDataChange(snapshot);
            });
        }
    }
}
