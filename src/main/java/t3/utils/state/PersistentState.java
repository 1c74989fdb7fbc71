package t3.utils.state;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

/**
 * The saved state of a tab (or of the main window): named values, a type and a format version. A state
 * rebuilds its tab with {@link #createSubTab(ParamMap)}; the states of sub-tabs are kept inside the state of
 * their parent ({@link #store(SubTab)}) and found again by the sub-tabs while the parent is being restored
 * ({@link SubTab#find(Class, ParamMap)}). States are written to and read from an XML file as maps.
 */
public abstract class PersistentState {

    private static final String KEY_CLASS = "class";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VALUES = "values";
    private static final String SUBTAB_PREFIX = "subtab:";

    /** The states being restored, innermost first; sub-tabs look up their saved state in the top one. */
    private static final Deque<PersistentState> RESTORING = new ArrayDeque<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    public PersistentState() {
    }

    public PersistentState(Map map) {
        if (map != null) {
            values.putAll(map);
        }
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract SubTab createSubTab(ParamMap params);

    /**
     * Builds the tab of this state; the state is the one being restored while the tab is made.
     */
    public SubTab restoreSubTab(ParamMap params) {
        return createSubTab(params);
    }

    /** The value saved under the key, null when there is none. */
    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    /** Keeps the state of a sub-tab inside this state, where the sub-tab finds it when restored. */
    public void store(SubTab subTab) {
        PersistentState state = subTab.getState();
        if (state != null) {
            put(SUBTAB_PREFIX + subTab.getClass().getName(), state.toMap());
        }
    }

    /** The map form: class, type, version and values. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(KEY_CLASS, getClass().getName());
        map.put(KEY_TYPE, getType());
        map.put(KEY_VERSION, getVersion());
        map.put(KEY_VALUES, new LinkedHashMap<>(values));
        return map;
    }

    /**
     * Rebuilds a state from its map form; null when the map is not readable or its type or version differs
     * from the state class's own.
     */
    public static PersistentState fromMap(Map map) {
        try {
            Class<?> type = Class.forName((String) map.get(KEY_CLASS));
            Constructor<?> constructor = type.getConstructor(Map.class);
            PersistentState state = (PersistentState) constructor.newInstance((Map) map.get(KEY_VALUES));
            if (!state.getType().equals(map.get(KEY_TYPE))
                    || !Integer.valueOf(state.getVersion()).equals(map.get(KEY_VERSION))) {
                Logger.info("Saved state of type " + map.get(KEY_TYPE) + " version " + map.get(KEY_VERSION)
                        + " is not used");
                return null;
            }
            return state;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Logger.warn("Saved state could not be read: " + ex);
            return null;
        }
    }

    /** Restores the tab of a state; sub-tabs made meanwhile find their saved states in it. */
    public static SubTab restore(PersistentState state, ParamMap params) {
        RESTORING.push(state);
        try {
            return state.restoreSubTab(params);
        } finally {
            RESTORING.pop();
        }
    }

    /** The state whose tab is being restored, null when none is. */
    static PersistentState restoring() {
        return RESTORING.peek();
    }

    /** Restores the sub-tab of the given class from the state being restored, null when it has none. */
    static SubTab restoreStored(Class<?> subTabClass, ParamMap params) {
        PersistentState parent = restoring();
        if (parent == null || !(parent.get(SUBTAB_PREFIX + subTabClass.getName()) instanceof Map)) {
            return null;
        }
        PersistentState state = fromMap((Map) parent.get(SUBTAB_PREFIX + subTabClass.getName()));
        return state == null ? null : restore(state, params);
    }

    private static XStream xstream() {
        XStream xstream = new XStream();
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypesByWildcard(new String[] {"t3.**", "app.**", "compare.**"});
        return xstream;
    }

    /** Writes the state's map form to an XML file, making its folder when missing. */
    public void writeTo(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            xstream().toXML(toMap(), writer);
        }
    }

    /** Reads a state written by {@link #writeTo(Path)}; null when the file is missing or unreadable. */
    public static PersistentState readFrom(Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return fromMap((Map) xstream().fromXML(reader));
        } catch (IOException | RuntimeException ex) {
            Logger.warn(ex, "Saved state " + file + " could not be read");
            return null;
        }
    }
}
