package t3.utils.crypto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts secrets with AES-GCM. The key is made on first use and kept in the
 * file {@code secret.key} of the data folder (system property {@code dataman.home}, default
 * {@code ~/.dataman}); one provider per data folder.
 */
public final class CryptoProvider {
    private static final String KEY_FILE = "secret.key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Map<Path, CryptoProvider> INSTANCES = new ConcurrentHashMap<>();

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private CryptoProvider(Path folder) {
        this.key = new SecretKeySpec(loadOrCreateKey(folder.resolve(KEY_FILE)), "AES");
    }

    /**
     * @return the provider of the current data folder
     */
    public static CryptoProvider getInstance() {
        Path folder = Paths.get(System.getProperty("dataman.home",
                Paths.get(System.getProperty("user.home"), ".dataman").toString())).toAbsolutePath();
        return INSTANCES.computeIfAbsent(folder, CryptoProvider::new);
    }

    private byte[] loadOrCreateKey(Path file) {
        try {
            if (Files.exists(file)) {
                return Files.readAllBytes(file);
            }
            Files.createDirectories(file.getParent());
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            Files.write(file, bytes);
            try {
                Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
            } catch (UnsupportedOperationException e) {
                // not a POSIX file system: the file keeps the default permissions
            }
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read or write the key " + file, e);
        }
    }

    /**
     * @return initialisation vector followed by the cipher text; empty for an empty secret
     */
    public byte[] encrypt(char[] plain) {
        if (plain == null || plain.length == 0) {
            return new byte[0];
        }
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(plain));
        byte[] bytes = Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(bytes);
            byte[] result = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Reverses {@link #encrypt(char[])}.
     *
     * @return the secret; empty for empty data
     */
    public char[] decrypt(byte[] data) {
        if (data == null || data.length == 0) {
            return new char[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] bytes = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
            Arrays.fill(bytes, (byte) 0);
            return Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Decryption failed: the secret was made with another key", e);
        }
    }

    /**
     * @return a secure value holding the secret encrypted
     */
    public SecureValue secure(char[] plain) {
        return new SecureValue(plain);
    }
}
