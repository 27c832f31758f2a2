/**
 * Helper of the Firebase Realtime Database stand-in (no Firebase class of its own): paths, the
 * JSON tree and the orderings Firebase uses.
 * <p>
 * A node is null, a String, Long, Double or Boolean leaf, or a {@code Map<String, Object>} of
 * non-empty child nodes. A map is never changed once it is in the tree: a write copies the maps
 * along its path, so snapshots can keep the nodes they were made from.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Tree {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    private Tree() {
    }

    /**
     * Splits a path on '/', skipping empty segments as Firebase does ("a//b/" is a/b).
     */
    static List<String> parsePath(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(checkKey(segment, path));
            }
        }
        return segments;
    }

    static List<String> append(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    static String toString(List<String> path) {
        StringBuilder builder = new StringBuilder();
        for (String segment : path) {
            builder.append('/').append(segment);
        }
        return builder.length() == 0 ? "/" : builder.toString();
    }

    static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /**
     * Keys may not contain '.', '#', '$', '[', ']', '/' or control characters.
     */
    static String checkKey(String key, String where) {
        if (key.isEmpty()) {
            throw new IllegalArgumentException("Invalid key: empty key in " + where);
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new IllegalArgumentException("Invalid Firebase Database path: " + where
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return key;
    }

    static Object getAt(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /**
     * Returns a copy of node with value put at path (from index on). Null and empty maps are
     * removed, so parents left without children disappear too.
     */
    @SuppressWarnings("unchecked")
    static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static boolean same(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * The value a snapshot hands out: fresh HashMaps (or ArrayLists for maps whose keys are the
     * indexes 0..n, mostly filled), Long, Double, Boolean and String.
     */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxIndex = -1;
        boolean array = true;
        for (Object key : map.keySet()) {
            int index = intKey((String) key);
            if (index < 0) {
                array = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (array && maxIndex < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(intKey((String) entry.getKey()), toJava(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    /**
     * The key as a non-negative 32-bit int when it is written as one ("7", not "07"), else -1.
     */
    private static int intKey(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return -1;
            }
        }
        long value = Long.parseLong(key);
        return value <= Integer.MAX_VALUE ? (int) value : -1;
    }

    /**
     * Key order: keys that are 32-bit integers first, numerically, then the others as strings.
     */
    static int compareKeys(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        Integer intA = signedIntKey(a);
        Integer intB = signedIntKey(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        } else if (intA != null) {
            return -1;
        } else if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer signedIntKey(String key) {
        String digits = key.startsWith("-") ? key.substring(1) : key;
        if (intKey(digits) < 0 || key.equals("-0")) {
            return null;
        }
        return Integer.valueOf(key);
    }

    /**
     * Value order: null, false, true, numbers, strings, then objects (which tie with each other).
     */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    /**
     * A 20-character key: 8 characters of the current time, then 12 random ones. Keys made in the
     * same millisecond count the random part up by one, so keys sort in the order they were made.
     */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] chars = new char[20];
        for (int i = 7; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            chars[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(chars);
    }
}
