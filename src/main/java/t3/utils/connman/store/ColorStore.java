package t3.utils.connman.store;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

/**
 * The colour of one connection node, kept under the node's colour id in the file
 * {@code connection-colors.properties} of the data folder. A colour set with
 * {@link #setColor(Color)} is kept by {@link #apply()}; {@link #refresh()} drops it and reads the file again.
 */
public class ColorStore {
    private static final String FILE_NAME = "connection-colors.properties";
    private static final Map<Path, Properties> REGISTRY = new ConcurrentHashMap<>();
    private static final Map<RGB, Color> COLORS = new ConcurrentHashMap<>();

    private final Supplier<UUID> colorId;
    private RGB pending;
    private boolean changed;

    /**
     * @param colorId gives the colour id of the node
     */
    public ColorStore(Supplier<UUID> colorId) {
        this.colorId = colorId;
    }

    /**
     * @return the colour of the node; null for none
     */
    public Color getColor() {
        RGB rgb = changed ? pending : stored();
        return rgb == null ? null : COLORS.computeIfAbsent(rgb, Color::new);
    }

    /**
     * Sets the colour (null for none) until {@link #apply()} keeps it or {@link #refresh()} drops it.
     */
    public void setColor(Color color) {
        pending = color == null ? null : color.getRGB();
        changed = true;
    }

    /**
     * Writes the colour set last to the file.
     */
    public void apply() {
        if (!changed) {
            return;
        }
        Path folder = ConnectionStore.dataFolder();
        Properties colors = registry(folder);
        synchronized (colors) {
            String key = colorId.get().toString();
            if (pending == null) {
                colors.remove(key);
            } else {
                colors.setProperty(key, pending.red + "," + pending.green + "," + pending.blue);
            }
            try {
                Files.createDirectories(folder);
                try (Writer writer = Files.newBufferedWriter(folder.resolve(FILE_NAME), StandardCharsets.UTF_8)) {
                    colors.store(writer, "Connection colours");
                }
            } catch (IOException e) {
                Logger.error(e, "Failed to save the connection colours");
            }
        }
        changed = false;
    }

    /**
     * Drops a colour not yet applied and reads the colours of the file again.
     */
    public void refresh() {
        changed = false;
        reload(ConnectionStore.dataFolder());
    }

    private RGB stored() {
        UUID id = colorId.get();
        String value = id == null ? null : registry(ConnectionStore.dataFolder()).getProperty(id.toString());
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (RuntimeException e) {
            Logger.warn("Ignored bad colour value: {0}", value);
            return null;
        }
    }

    private static Properties registry(Path folder) {
        return REGISTRY.computeIfAbsent(folder, ColorStore::read);
    }

    /**
     * Reads the colours of the data folder again from its file.
     */
    static void reload(Path folder) {
        REGISTRY.put(folder, read(folder));
    }

    private static Properties read(Path folder) {
        Properties colors = new Properties();
        Path file = folder.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                colors.load(reader);
            } catch (IOException e) {
                Logger.error(e, "Failed to read the connection colours");
            }
        }
        return colors;
    }
}
