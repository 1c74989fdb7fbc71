/*
 * Writes and reads the XML of one connection node class, chosen by the class and factory given at
 * construction; ConnectionStore registers one instance for MongoDB connections and one for SQL
 * connections. On writing, the common fields come first from the base converter, then elements
 * with a CI prefix for the node's own fields. On reading, createLoader makes a fresh node from the
 * factory, and convertField fills it for each element name it knows and passes the rest to the
 * base class.
 */
package t3.utils.connman.store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.connman.AbstractConnectionNode;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionLoader;
import app.utils.connman.ConnectionXmlConverter;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.OracleRole;

/**
 * Writes and reads one kind of connection node as XML: the fields common to all nodes through
 * {@link ConnectionXmlConverter}, then the fields of a MongoDB {@link Connection} or of a SQL
 * {@link ConnectionConfig}.
 */
class NodeXmlConverter extends ConnectionXmlConverter {
    private final Class<? extends AbstractConnectionNode> type;
    private final Supplier<? extends AbstractConnectionNode> factory;

    NodeXmlConverter(Class<? extends AbstractConnectionNode> type, Supplier<? extends AbstractConnectionNode> factory) {
        this.type = type;
        this.factory = factory;
    }

    @Override
    public boolean canConvert(Class candidate) {
        // Exact class equality: a subclass of the type is not taken by this converter.
        return candidate == type;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        super.marshal(source, writer, context);
        // The node's class picks which set of elements follows the common ones; the name
        // CIdatabase is used by both kinds.
        if (source instanceof Connection) {
            Connection c = (Connection) source;
            write(writer, "CIuserName", c.getUserName());
            write(writer, "CIdatabase", c.getDatabase());
            write(writer, "CIoptions", c.getOptions());
            // The flag is written as "true" or "false" and read back with Boolean.parseBoolean, so
            // any other text reads as false.
            write(writer, "CIsrv", Boolean.toString(c.isSrv()));
        } else if (source instanceof ConnectionConfig) {
            ConnectionConfig c = (ConnectionConfig) source;
            // A missing SQL format is written as an empty text.
            write(writer, "CIsqlFormat", c.getSqlFormat() == null ? "" : c.getSqlFormat().toString());
            write(writer, "CIdatabase", c.getDatabase());
            write(writer, "CIoracleDatabase", c.getOracleDatabase());
            // The role is stored by its display string, which OracleRole.fromRoleString turns back
            // into a role when reading.
            write(writer, "CIoracleRole", c.getOracleRole().getDisplayString());
            writer.startNode("CIcustomProperties");
            // The properties are copied into a LinkedHashMap, so the map is written as that type
            // and in its order, matching the LinkedHashMap.class asked for when reading.
            context.convertAnother(new LinkedHashMap<>(c.getCustomProperties()));
            writer.endNode();
        }
    }

    /**
     * Wraps one text value in a child element of the given name.
     */
    private static void write(HierarchicalStreamWriter writer, String name, String value) {
        writer.startNode(name);
        writer.setValue(value);
        writer.endNode();
    }

    @Override
    protected boolean convertField(String name, HierarchicalStreamReader reader, UnmarshallingContext context, ConnectionLoader loader) {
        // The loader holds the node made by createLoader for this element, so that node's class
        // decides which field names are known here.
        AbstractConnectionNode node = loader.getSettings();
        if (node instanceof Connection) {
            Connection c = (Connection) node;
            // Returning true marks the element as consumed; names with no case break out and fall
            // through to the base converter.
            switch (name) {
                case "CIuserName":
                    c.setUserName(reader.getValue());
                    return true;
                case "CIdatabase":
                    c.setDatabase(reader.getValue());
                    return true;
                case "CIoptions":
                    c.setOptions(reader.getValue());
                    return true;
                case "CIsrv":
                    c.setSrv(Boolean.parseBoolean(reader.getValue()));
                    return true;
                default:
                    break;
            }
        } else if (node instanceof ConnectionConfig) {
            ConnectionConfig c = (ConnectionConfig) node;
            switch (name) {
                case "CIsqlFormat":
                    c.setSqlFormat(SqlFormat.fromString(reader.getValue()));
                    return true;
                case "CIdatabase":
                    c.setDatabase(reader.getValue());
                    return true;
                case "CIoracleDatabase":
                    c.setOracleDatabase(reader.getValue());
                    return true;
                case "CIoracleRole":
                    c.setOracleRole(OracleRole.fromRoleString(reader.getValue()));
                    return true;
                case "CIcustomProperties":
                    // The properties element is read as a LinkedHashMap, replacing the node's
                    // properties as a whole.
                    c.setCustomProperties((Map<String, String>) context.convertAnother(c, LinkedHashMap.class));
                    return true;
                default:
                    break;
            }
        }
        return super.convertField(name, reader, context, loader);
    }

    @Override
    protected ConnectionLoader createLoader(String versionString) {
        // Each read element gets a new node from the factory, so nodes read one after another
        // share no state.
        return new NodeLoader(this, versionString, factory.get());
    }
}
