package t3.utils.prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

/**
 * The user's preferences, kept in the file {@code preferences.properties} of the data folder (the
 * system property {@code dataman.home}, by default {@code ~/.dataman}). Changes are written by
 * {@link #save()}.
 */
public final class PreferenceStore {

    /** Name of the preferences file in the data folder. */
    public static final String FILE_NAME = "preferences.properties";
    /** Number of documents sampled for a schema when nothing else is set. */
    public static final int DEFAULT_SCHEMA_SAMPLE_SIZE = 1000;

    private static final String CONTACT_NAME = "contact.name";
    private static final String CONTACT_LAST_NAME = "contact.lastName";
    private static final String CONTACT_EMAIL = "contact.email";
    private static final String CONTACT_PHONE = "contact.phone";
    private static final String SORT_COLUMN = "connections.sort.column";
    private static final String SORT_DIRECTION = "connections.sort.direction";
    private static final String SCHEMA_SAMPLE_SIZE = "schema.sampleSize";
    private static final String SOURCES = "import.sources";
    private static final String SKIP_OPTION = "import.skipOption";
    private static final String EXPANDED = "tree.expanded.";
    private static final String COLUMN_WIDTHS = "columns.width.";

    private static PreferenceStore instance;

    private final File file;
    private final Properties properties = new Properties();
    private final TreeState treeState = new TreeState();

    private PreferenceStore(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            } catch (IOException e) {
                Logger.error(e, "Cannot read the preferences from {}", file);
            }
        }
    }

    /**
     * @return the data folder: the system property {@code dataman.home}, else {@code ~/.dataman}
     */
    public static File getDataFolder() {
        String home = System.getProperty("dataman.home");
        if (home == null || home.trim().isEmpty()) {
            return new File(System.getProperty("user.home"), ".dataman");
        }
        return new File(home);
    }

    /**
     * @return the preferences of the current data folder (read again when the folder changes)
     */
    public static synchronized PreferenceStore get() {
        File current = new File(getDataFolder(), FILE_NAME);
        if (instance == null || !instance.file.equals(current)) {
            instance = new PreferenceStore(current);
        }
        return instance;
    }

    /** @return the preferences, as {@link #get()} */
    public static PreferenceStore getInstance() {
        return get();
    }

    /** @return the preferences, as {@link #get()} */
    public static PreferenceStore instance() {
        return get();
    }

    /**
     * Writes the preferences to their file, making the data folder if needed.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                properties.store(out, "Preferences");
            }
        } catch (IOException e) {
            Logger.error(e, "Cannot write the preferences to {}", file);
        }
    }

    private synchronized String getString(String key, String fallback) {
        return properties.getProperty(key, fallback);
    }

    private synchronized void setString(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    private int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(getString(key, Integer.toString(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Set<String> getList(String key) {
        Set<String> values = new LinkedHashSet<>();
        for (String value : getString(key, "").split("\n")) {
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    private void setList(String key, Iterable<?> values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            if (value != null) {
                text.append(text.length() == 0 ? "" : "\n").append(value);
            }
        }
        setString(key, text.toString());
    }

    // ---- licence contact ----

    public String getContactName() {
        return getString(CONTACT_NAME, "");
    }

    public void setContactName(String name) {
        setString(CONTACT_NAME, name);
    }

    public String getContactLastName() {
        return getString(CONTACT_LAST_NAME, "");
    }

    public void setContactLastName(String lastName) {
        setString(CONTACT_LAST_NAME, lastName);
    }

    public String getContactEmail() {
        return getString(CONTACT_EMAIL, "");
    }

    public void setContactEmail(String email) {
        setString(CONTACT_EMAIL, email);
    }

    public String getContactPhone() {
        return getString(CONTACT_PHONE, "");
    }

    public void setContactPhone(String phone) {
        setString(CONTACT_PHONE, phone);
    }

    // ---- connection manager ----

    /** @return the name of the column the connections are sorted by, or null */
    public String getConnectionSortColumn() {
        return getString(SORT_COLUMN, null);
    }

    public void setConnectionSortColumn(String column) {
        setString(SORT_COLUMN, column);
    }

    /** @return the SWT sort direction of the connections; {@code SWT.NONE} (0) when not set */
    public int getConnectionSortDirection() {
        return getInt(SORT_DIRECTION, SWT.NONE);
    }

    public void setConnectionSortDirection(int direction) {
        setString(SORT_DIRECTION, Integer.toString(direction));
    }

    /** @return the expanded tree nodes of each tree */
    public TreeState getTreeState() {
        return treeState;
    }

    /**
     * @return the saved column widths of a table or tree, by column name; empty when none
     */
    public Map<String, Integer> getColumnWidths(String key) {
        Map<String, Integer> widths = new LinkedHashMap<>();
        for (String entry : getList(COLUMN_WIDTHS + key)) {
            int eq = entry.lastIndexOf('=');
            try {
                widths.put(entry.substring(0, eq), Integer.valueOf(entry.substring(eq + 1)));
            } catch (RuntimeException e) {
                // a damaged entry is skipped
            }
        }
        return widths;
    }

    /**
     * Keeps the column widths of a table or tree, by column name.
     */
    public void setColumnWidths(String key, Map<?, ?> widths) {
        Set<String> entries = new LinkedHashSet<>();
        widths.forEach((name, width) -> entries.add(name + "=" + width));
        setList(COLUMN_WIDTHS + key, entries);
    }

    // ---- import ----

    /**
     * @return whether connections from the named source start checked in the import dialog
     */
    public boolean isSourceEnabled(String source) {
        return getList(SOURCES).contains(source);
    }

    /**
     * Records a source of imported connections, so its connections start checked next time.
     */
    public synchronized void addSource(String source) {
        if (source == null || source.isEmpty()) {
            return;
        }
        Set<String> sources = getList(SOURCES);
        sources.add(source);
        setList(SOURCES, sources);
    }

    /**
     * @return whether the import dialog offers Skip instead of Cancel
     */
    public boolean hasSkipOption() {
        return Boolean.parseBoolean(getString(SKIP_OPTION, "false"));
    }

    // ---- schema ----

    /** @return the number of documents sampled for a collection's schema */
    public int getSchemaSampleSize() {
        return getInt(SCHEMA_SAMPLE_SIZE, DEFAULT_SCHEMA_SAMPLE_SIZE);
    }

    /**
     * The expanded nodes of the trees, kept under a key for each tree. Node ids that are UUIDs
     * are given back as {@link UUID}s, others as strings.
     */
    public final class TreeState {

        private TreeState() {
        }

        /** @return the ids of the expanded nodes of the tree; empty when none are kept */
        public Set getExpanded(String key) {
            Set<Object> ids = new LinkedHashSet<>();
            for (String id : getList(EXPANDED + key)) {
                try {
                    ids.add(UUID.fromString(id));
                } catch (IllegalArgumentException e) {
                    ids.add(id);
                }
            }
            return ids;
        }

        /** Keeps the ids of the expanded nodes of the tree. */
        public void setExpanded(String key, Set ids) {
            setList(EXPANDED + key, ids == null ? Collections.emptySet() : ids);
        }
    }
}
