/*
 * Holds the SSH tunnel settings of one connection in mutable fields behind getters and setters.
 * The String setters and getters turn null into an empty string. The auth mode getter falls back
 * to PASSWORD, and the two secret getters fall back to a new empty SecureValue, so no getter ever
 * returns null. copy makes a new object with the same field values, so later setter calls on
 * either object leave the other alone.
 */
package t3.utils.ssh;

import t3.utils.crypto.SecureValue;

/**
 * The SSH tunnel settings of a connection: address, port, how it authenticates and its secrets.
 */
public class SshTunnel {
    private boolean enabled;
    private String address = "";
    /**
     * The usual SSH port is the default; setPort stores any int as given.
     */
    private int port = 22;
    private SshAuthMode authMode = SshAuthMode.PASSWORD;
    private String user = "";
    private SecureValue password = new SecureValue();
    private String privateKeyPath = "";
    private SecureValue privateKeyPassword = new SecureValue();
    private boolean usePrivateKeyPassword = true;

    /**
     * @return a copy with the same settings
     */
    public SshTunnel copy() {
        SshTunnel copy = new SshTunnel();
        copy.enabled = enabled;
        copy.address = address;
        copy.port = port;
        copy.authMode = authMode;
        copy.user = user;
        // Only the reference is copied, so the copy and this tunnel share the same SecureValue
        // objects for both secrets; a change made inside one shows in the other.
        copy.password = password;
        copy.privateKeyPath = privateKeyPath;
        copy.privateKeyPassword = privateKeyPassword;
        copy.usePrivateKeyPassword = usePrivateKeyPassword;
        return copy;
    }

    /**
     * @return true when a tunnel is configured (switched on)
     */
    public boolean hasValue() {
        // Gives the same answer as isEnabled: the address and the other fields are not consulted,
        // so a switched-on tunnel with an empty address still counts as configured.
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SshAuthMode getAuthMode() {
        return authMode == null ? SshAuthMode.PASSWORD : authMode;
    }

    public void setAuthMode(SshAuthMode authMode) {
        // Null is stored as given; getAuthMode then reports PASSWORD.
        this.authMode = authMode;
    }

    public String getUser() {
        return user == null ? "" : user;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public SecureValue getPassword() {
        // A null field, reachable through setPassword(null), yields a new empty SecureValue on
        // every call, so changes made to the returned object are not kept.
        return password == null ? new SecureValue() : password;
    }

    public void setPassword(SecureValue password) {
        this.password = password;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath == null ? "" : privateKeyPath;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath == null ? "" : privateKeyPath;
    }

    public SecureValue getPrivateKeyPassword() {
        return privateKeyPassword == null ? new SecureValue() : privateKeyPassword;
    }

    public void setPrivateKeyPassword(SecureValue privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public boolean isUsePrivateKeyPassword() {
        return usePrivateKeyPassword;
    }

    public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
        this.usePrivateKeyPassword = usePrivateKeyPassword;
    }
}
