/*
 * Converts database connection settings to and from JDBC-style URIs, and joins several of them
 * into an export text that can be read back. parseConnectionUri strips the "jdbc:" prefix, maps
 * the URI scheme to a SQL format and reads user info, host and port. It then applies optional
 * "3t." query parameters (name, type, database, Oracle role, custom properties, SSH, group path)
 * to a new ConnectionConfig. buildConnectionUri writes the same fields under the same keys, so its
 * output parses back. buildExportText places each built URI under a "// name" line with blank
 * lines between them, which is the layout parseConnectionUriList splits on.
 */
package app.utils.connman;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.OracleRole;
import t3.utils.SupportLinks;
import t3.utils.connman.servers.ConnectionHost;
import t3.utils.ssh.SshAuthMode;

public final class ConnectionUris {

    /**
     * Written as the 3t.uriVersion parameter; the parser only warns when a URI carries a lower
     * number.
     */
    private static final Integer URI_VERSION = 1;

    /**
     * These query keys are shared by the builder and the parser; a key changed on one side only
     * would stop those settings from round-tripping.
     */
    private static final String URI_VERSION_KEY = "3t.uriVersion";
    private static final String CONNECTION_NAME_KEY = "3t.connection.name";
    private static final String CONNECTION_TYPE_KEY = "3t.connection.type";
    private static final String DATABASE_NAME_KEY = "3t.databaseName";
    private static final String ORACLE_ROLE_KEY = "3t.oracle.role";
    private static final String CUSTOM_PROPERTIES_KEY = "3t.customProperties";
    private static final String SSH_KEY = "3t.ssh";
    private static final String SSH_ADDRESS_KEY = "3t.sshAddress";
    private static final String SSH_PORT_KEY = "3t.sshPort";
    private static final String SSH_AUTH_MODE_KEY = "3t.sshAuthMode";
    private static final String SSH_PK_PATH_KEY = "3t.sshPKPath";
    private static final String SSH_PK_PASSPHRASE_KEY = "3t.sshPKPassphrase";
    private static final String SSH_USE_PK_PASSPHRASE_KEY = "3t.sshUsePKPassphrase";
    private static final String SSH_PASSWORD_KEY = "3t.sshPassword";
    private static final String SSH_USER_KEY = "3t.sshUser";
    static final String GROUP_KEY = "3t.group";

    public static Pair parseConnectionUri(String uri) {
        ConnectionConfig connection = new ConnectionConfig();
        // Stays 1 when no version parameter is given or when its value is not a number.
        int uriVersion = 1;
        Map params = QueryUtils.parseParams(uri);
        String stripUri = QueryUtils.stripParams(uri);
        String connectionURIPrefix = "jdbc:";
        if (!stripUri.startsWith(connectionURIPrefix)) {
            return null;
        }

        // Parses only the text after "jdbc:", so "mysql" becomes the scheme; URI.create throws
        // IllegalArgumentException on malformed text.
        URI parsedUri = URI.create(stripUri.substring(connectionURIPrefix.length()));

        SqlFormat sqlFormat = null;
        // Only these six schemes are mapped. Any other leaves the format null here, though a
        // 3t.connection.type parameter can set it later.
        switch (parsedUri.getScheme()) {
            case "oracle":
                sqlFormat = SqlFormat.ORACLE;
                break;
            case "postgresql":
                sqlFormat = SqlFormat.POSTGRE;
                break;
            case "sqlserver":
                sqlFormat = SqlFormat.MSSQL;
                break;
            case "db2":
                sqlFormat = SqlFormat.DB2;
                break;
            case "sybase":
                sqlFormat = SqlFormat.SYBASE;
                break;
            case "mysql":
                sqlFormat = SqlFormat.MYSQL;
                break;
        }
        connection.setSqlFormat(sqlFormat);

        // Uses the raw user info so the split on the first ":" happens before percent-decoding;
        // "u:a%3Ab" gives user "u" and password "a:b".
        String rawUserInfo = parsedUri.getRawUserInfo();
        if (rawUserInfo != null && !rawUserInfo.isEmpty()) {
            int separatorIndex = rawUserInfo.indexOf(":");
            if (separatorIndex >= 0) {
                String encodedPassword = rawUserInfo.substring(separatorIndex + 1);
                String password = URLDecoder.decode(encodedPassword, StandardCharsets.UTF_8);
                connection.setPassword(password.toCharArray(), true);
            }
            String encodedUserName = separatorIndex < 0 ? rawUserInfo : rawUserInfo.substring(0, separatorIndex);
            String userName = URLDecoder.decode(encodedUserName, StandardCharsets.UTF_8);
            // Oracle keeps the user name in the database field, other formats keep it in notes;
            // buildConnectionUri reads it back from the same fields.
            if (connection.getSqlFormat() == SqlFormat.ORACLE) {
                connection.setDatabase(userName);
            } else {
                connection.setNotes(userName);
            }
        }

        if (params.isEmpty()) {
            Logger.debug("Parsing URI with NO Querybench extensions");
        } else {
            // A value that Integer.parseInt rejects only logs a warning and leaves the version at
            // 1; an older version also just warns, and parsing carries on.
            String uriVersionString = QueryUtils.getFirstParam(params, URI_VERSION_KEY).trim();
            try {
                uriVersion = Integer.parseInt(uriVersionString);
            } catch (NumberFormatException e) {
                Logger.warn("Invalid URI version string: {0}", new Object[]{uriVersionString});
            }

            if (uriVersion < URI_VERSION) {
                Logger.warn("URI is from previous version");
            }

            String name = QueryUtils.getFirstParam(params, CONNECTION_NAME_KEY);
            if (!name.isEmpty()) {
                connection.setName(URLDecoder.decode(name, StandardCharsets.UTF_8));
            }

            // An explicit type overrides the format taken from the scheme, which is the only way
            // ORACLE_12C or other variants missing from the scheme switch are restored.
            String sqlType = QueryUtils.getFirstParam(params, CONNECTION_TYPE_KEY);
            if (!sqlType.isEmpty()) {
                connection.setSqlFormat(SqlFormat.fromString(sqlType));
            }
            String databaseName;
            String oracleRoleString;
            // For Oracle the database field already holds the user name, so the database-name
            // parameter goes to the separate Oracle database field, and the role is read as well.
            if (connection.getSqlFormat() == SqlFormat.ORACLE || connection.getSqlFormat() == SqlFormat.ORACLE_12C) {
                databaseName = QueryUtils.getFirstParam(params, DATABASE_NAME_KEY);
                if (!databaseName.isEmpty()) {
                    connection.setOracleDatabase(URLDecoder.decode(databaseName, StandardCharsets.UTF_8));
                }

                oracleRoleString = QueryUtils.getFirstParam(params, ORACLE_ROLE_KEY);
                if (!oracleRoleString.isEmpty()) {
                    connection.setOracleRole(OracleRole.fromRoleString(oracleRoleString));
                }
            } else {
                databaseName = QueryUtils.getFirstParam(params, DATABASE_NAME_KEY);
                if (!databaseName.isEmpty()) {
                    connection.setDatabase(URLDecoder.decode(databaseName, StandardCharsets.UTF_8));
                }
            }

            // Custom properties are comma-separated "key:value" pairs with both sides
            // percent-encoded by the builder, so commas and colons inside them are only decoded
            // after the split. "a%3Ab:1,c:2" gives {"a:b"="1", "c"="2"}. Entries without a colon
            // are skipped, an empty parameter yields an empty map, and a repeated key keeps its
            // last value.
            String[] attr = QueryUtils.getFirstParam(params, CUSTOM_PROPERTIES_KEY).split(",");
            Map<String, String> attributes = new HashMap();

            for (String at : attr) {
                int keyEnd = at.indexOf(":");
                if (keyEnd >= 0) {
                    String keyEncoded = at.substring(0, keyEnd);
                    String valueEncoded = at.substring(keyEnd + 1);
                    String key = URLDecoder.decode(keyEncoded, StandardCharsets.UTF_8);
                    String value = URLDecoder.decode(valueEncoded, StandardCharsets.UTF_8);
                    attributes.put(key, value);
                }
            }

            connection.setCustomProperties(attributes);
            // SSH settings are read only when 3t.ssh equals "true", ignoring case; otherwise SSH
            // is switched off and every other SSH key is ignored.
            if (QueryUtils.getFirstParam(params, SSH_KEY).equalsIgnoreCase("true")) {
                connection.setSshEnabled(true);
                connection.setSshAddress(QueryUtils.getFirstParam(params, SSH_ADDRESS_KEY));
                String sshPort = QueryUtils.getFirstParam(params, SSH_PORT_KEY);
                if (!sshPort.isEmpty()) {
                    // The port is stripped of whitespace first; a non-numeric port makes
                    // Integer.parseInt throw out of this method.
                    connection.setSshPort(Integer.parseInt(sshPort.strip()));
                }

                String sshAuthModeName = QueryUtils.getFirstParam(params, SSH_AUTH_MODE_KEY).toLowerCase();
                connection.setSshAuthMode(SshAuthMode.fromString(sshAuthModeName));
                connection.setSshUser(QueryUtils.getFirstParam(params, SSH_USER_KEY));
                // Reverses the builder's escaping of "&" as "&amp;" in SSH secrets, which are not
                // percent-encoded and are placed in an "&"-joined query.
                connection.setSshPassword(QueryUtils.getFirstParam(params, SSH_PASSWORD_KEY).replace("&amp;", "&").toCharArray(), true);
                connection.setSshKeyPath(QueryUtils.getFirstParam(params, SSH_PK_PATH_KEY));
                connection.setSshPassphrase(QueryUtils.getFirstParam(params, SSH_PK_PASSPHRASE_KEY).replace("&amp;", "&").toCharArray(), true);
                // The passphrase counts as used unless the value is "false" in any case, so an
                // absent key means used; this matches the builder, which writes the key only when
                // it is false.
                connection.setSshPassphraseUsed(!QueryUtils.getFirstParam(params, SSH_USE_PK_PASSPHRASE_KEY).equalsIgnoreCase("false"));
            } else {
                connection.setSshEnabled(false);
            }
        }

        String serverHost = parsedUri.getHost();
        int serverPort = parsedUri.getPort();
        if (serverHost == null || serverHost.isEmpty()) {
            serverHost = "127.0.0.1";
        }

        if (serverPort < 0) {
            serverPort = connection.getSqlFormat().getDefaultPort();
        }

        connection.addServer(serverHost, serverPort);
        // The group path is a comma-separated list of percent-encoded names; an empty parameter
        // gives an empty list.
        String param = QueryUtils.getFirstParam(params, GROUP_KEY);
        List<String> path = !param.isEmpty() ? Arrays.stream(param.split(",")).map((name) -> {
            return URLDecoder.decode(name, StandardCharsets.UTF_8);
        }).collect(Collectors.toList()) : Collections.emptyList();
        return new Pair(connection, path);
    }

    public static String buildConnectionUri(ConnectionConfig connection, Function supplier, boolean includePassword, boolean includeGroup, boolean includeOptions) {
        StringBuilder uriBuilder = new StringBuilder();
        // Version variants share their base scheme, so the exact format only survives through
        // 3t.connection.type, which is written only when includeOptions is set.
        switch(connection.getSqlFormat()) {
            case ORACLE:
            case ORACLE_12C:
                uriBuilder.append("jdbc:").append("oracle").append("://");
                break;
            case POSTGRE:
            case POSTGRE_9_2:
                uriBuilder.append("jdbc:").append("postgresql").append("://");
                break;
            case MSSQL:
            case MSSQL_2016:
                uriBuilder.append("jdbc:").append("sqlserver").append("://");
                break;
            case DB2:
                uriBuilder.append("jdbc:").append("db2").append("://");
                break;
            case SYBASE:
                uriBuilder.append("jdbc:").append("sybase").append("://");
                break;
            case MYSQL:
            case MYSQL_5_7:
                uriBuilder.append("jdbc:").append("mysql").append("://");
                break;
            default:
                Logger.warn("Invalid Database is detected");
                return "";
        }

        String userName;
        if (connection.getSqlFormat() == SqlFormat.ORACLE || connection.getSqlFormat() == SqlFormat.ORACLE_12C) {
            userName = connection.getDatabase();
        } else {
            userName = connection.getNotes();
        }

        // User info is written only with a non-empty user name, so a password is never written
        // without one.
        if (!userName.isEmpty()) {
            uriBuilder.append(URLEncoder.encode(userName, StandardCharsets.UTF_8));
            String password;
            if (includePassword && connection.getCredentials() != null) {
                // Percent-encoding turns ":" into %3A and "@" into %40, so the parser's split on
                // the first colon and the URI's "@" boundary stay intact.
                password = URLEncoder.encode(connection.getCredentials().getPlainText(), StandardCharsets.UTF_8);
                uriBuilder.append(":").append(password);
            }

            uriBuilder.append("@");
        }

        List<ConnectionHost> servers = connection.getServers();
        if (!servers.isEmpty()) {
            ConnectionHost mainServer = servers.get(0);
            String serverHost = mainServer.getHost();
            if (serverHost.isEmpty()) {
                serverHost = "127.0.0.1";
            }

            uriBuilder.append(serverHost).append(":").append(mainServer.getPort());
        }

        // Insertion order fixes the parameter order in the output, and an identical "key=value"
        // entry is written only once.
        Set<String> params = new LinkedHashSet();
        List<AbstractConnectionNode> path = connection.resolvePath(supplier);
        // Expects resolvePath to return at least one node, because the last one is always dropped
        // before the names are taken.
        List<String> groups = path.subList(0, path.size() - 1).stream().map(AbstractConnectionNode::getName).collect(Collectors.toList());
        if (includeGroup && groups.size() > 0) {
            String group = groups.stream().map((name) -> {
                return URLEncoder.encode(name, StandardCharsets.UTF_8);
            }).collect(Collectors.joining(","));
            params.add(GROUP_KEY + "=" + group);
        }

        if (includeOptions) {
            params.add(URI_VERSION_KEY + "=" + URI_VERSION);
            // Written with the enum's toString, which the parser passes to SqlFormat.fromString.
            params.add(CONNECTION_TYPE_KEY + "=" + connection.getSqlFormat());
            if (!connection.getName().isEmpty()) {
                String connectionName = URLEncoder.encode(connection.getName(), StandardCharsets.UTF_8);
                params.add(CONNECTION_NAME_KEY + "=" + connectionName);
            }

            if (!connection.getCustomProperties().isEmpty()) {
                List<String> encodedAttrs = new ArrayList();

                // Keys and values are encoded so that commas and colons inside them survive the
                // parser's split on "," and ":".
                for (Object entry : connection.getCustomProperties().entrySet()) {
                    Map.Entry attr = (Map.Entry) entry;
                    String key = (String) attr.getKey();
                    String value = (String) attr.getValue();
                    encodedAttrs.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + ":" + URLEncoder.encode(value, StandardCharsets.UTF_8));
                }

                params.add(CUSTOM_PROPERTIES_KEY + "=" + String.join(",", encodedAttrs));
            }

            // The role is always written for Oracle formats, and the database-name key then
            // carries the Oracle database rather than the ordinary database field.
            if (connection.getSqlFormat() == SqlFormat.ORACLE || connection.getSqlFormat() == SqlFormat.ORACLE_12C) {
                params.add(ORACLE_ROLE_KEY + "=" + connection.getOracleRole().getDisplayString());
                if (!connection.getOracleDatabase().isEmpty()) {
                    params.add(DATABASE_NAME_KEY + "=" + URLEncoder.encode(connection.getOracleDatabase(), StandardCharsets.UTF_8));
                }
            } else if (!connection.getDatabase().isEmpty()) {
                params.add(DATABASE_NAME_KEY + "=" + URLEncoder.encode(connection.getDatabase(), StandardCharsets.UTF_8));
            }

            // SSH address, port, user and key path are written as is; only the secrets get "&"
            // escaped, and the parser reverses that.
            if (connection.isSshEnabled()) {
                params.add(SSH_KEY + "=true");
                params.add(SSH_ADDRESS_KEY + "=" + connection.getSshAddress());
                params.add(SSH_PORT_KEY + "=" + connection.getSshPort());
                params.add(SSH_AUTH_MODE_KEY + "=" + connection.getSshAuthMode().toString());
                // The SSH password is only written alongside a non-empty SSH user, and the
                // passphrase only alongside a key path.
                if (!connection.getSshUser().isEmpty()) {
                    params.add(SSH_USER_KEY + "=" + connection.getSshUser());
                    if (includePassword && connection.getSshPassword().hasValue()) {
                        params.add(SSH_PASSWORD_KEY + "=" + connection.getSshPassword().getPlainText().replaceAll("&", "&amp;"));
                    }
                }

                if (!connection.getSshKeyPath().isEmpty()) {
                    params.add(SSH_PK_PATH_KEY + "=" + connection.getSshKeyPath());
                    if (includePassword && connection.getSshPassphrase().hasValue()) {
                        params.add(SSH_PK_PASSPHRASE_KEY + "=" + connection.getSshPassphrase().getPlainText().replaceAll("&", "&amp;"));
                    }

                    // Only a false value is written, because the parser treats a missing key as
                    // true.
                    if (!connection.isSshPassphraseUsed()) {
                        params.add(SSH_USE_PK_PASSPHRASE_KEY + "=" + connection.isSshPassphraseUsed());
                    }
                }
            }
        }

        if (!params.isEmpty()) {
            uriBuilder.append("?").append(String.join("&", params));
        }

        return uriBuilder.toString();
    }

    /**
     * Drops lines starting with "//", splits the rest on blank or whitespace-only lines, and
     * parses each block into a LinkedHashMap that keeps the text's order. A block that throws
     * (logged at debug) or lacks the "jdbc:" prefix is stored under a null key with an empty list.
     * When two blocks give equal configs, the later group path wins.
     */
    public static Map<ConnectionConfig, List<String>> parseConnectionUriList(String plainText) {
        return Arrays.stream(Arrays.stream(plainText.split("\\n")).filter((line) -> {
            return !line.startsWith("//");
        }).collect(Collectors.joining("\n")).split("\\s*\\n\\s*\\n\\s*")).map((singleUri) -> {
            try {
                return parseConnectionUri(singleUri.trim());
            } catch (Exception e) {
                Logger.debug(e, "Failed to parse connection URI");
                return null;
            }
        }).collect(Collectors.toMap((element) -> {
            return element != null ? (ConnectionConfig) element.getKey() : null;
        }, (element) -> {
            return element != null ? (List) element.getValue() : new ArrayList();
        }, (l1, l2) -> {
            return l2;
        }, LinkedHashMap::new));
    }

    public static String buildExportText(Collection<ConnectionConfig> connections, Function supplier, boolean includePassword, boolean includeGroup, boolean includeOptions) {
        // Starts with two "//" header lines, the second holding the current date and time from
        // MessageFormat, followed by a "// name" line, the URI and a blank line for each
        // connection. The final trim drops the trailing newlines, and parseConnectionUriList skips
        // the header and name lines as comments.
        return MessageFormat.format("// Connections Exported from Querybench -- " + SupportLinks.VERSION + "\n" + "// Exported on {0,date} {0,time}" + "\n" + "\n", new Object[]{new Date()}) + (connections.stream().map((connection) -> {
            return "// " + connection.getName() + "\n" + buildConnectionUri(connection, supplier, includePassword, includeGroup, includeOptions) + "\n" + "\n";
        }).reduce("", String::concat)).trim();
    }
}
