package t3.utils.crypto;

/**
 * A secret (password, passphrase) held encrypted by {@link CryptoProvider}; only the cipher text
 * is kept, so that saving the object saves no plain text.
 */
public class SecureValue {
    private byte[] data;

    /**
     * An empty value.
     */
    public SecureValue() {
        this.data = new byte[0];
    }

    public SecureValue(char[] plain) {
        this.data = CryptoProvider.getInstance().encrypt(plain);
    }

    /**
     * @return true when the secret is not empty
     */
    public boolean hasValue() {
        return data != null && data.length > 0;
    }

    /**
     * @return the secret in plain text; empty when there is none
     */
    public String getPlainText() {
        return new String(CryptoProvider.getInstance().decrypt(data));
    }
}
