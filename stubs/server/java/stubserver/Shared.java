// Stands in for the app's servers' database: the stub server's state, one per JVM.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The state of the stub server, held in JDK types only (maps, lists, strings, numbers) and kept in one map that
 * lives in the JVM's system properties.
 *
 * <p>Why: each Robolectric sandbox (one per SDK, graphics or looper mode) loads its own copy of every class of
 * this package. The server runs on the copy of the sandbox that started it, a test calls the copy of its own
 * sandbox, and both must see one store. JDK classes are shared by all sandboxes, so JDK-typed state is too.
 * (The JVM's system-property readers that matter, e.g. {@code RuntimeMXBean.getSystemProperties()} as used by
 * surefire and {@code stringPropertyNames()}, skip values that are not strings.)
 *
 * <p>Every read and change of the state holds the lock {@link #lock()}.
 */
final class Shared {
    private static final String KEY = "stubserver.state";

    private Shared() {}

    @SuppressWarnings("unchecked")
    static Map<String, Object> root() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent(KEY, k -> new ConcurrentHashMap<>());
    }

    /** The one lock of the store (the same object in every sandbox). */
    static Object lock() {
        return root();
    }

    /** One part of the state, made by {@code initial} the first time. Call with the lock held. */
    @SuppressWarnings("unchecked")
    static <T> T part(String name, Supplier<T> initial) {
        return (T) root().computeIfAbsent(name, k -> initial.get());
    }

    /** Replace one part of the state (a reset). Call with the lock held. */
    static void replace(String name, Object value) {
        root().put(name, value);
    }
}
