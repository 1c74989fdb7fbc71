package t3.utils;

/**
 * The byte encoding that {@code CipherCodec} reads. It exists only so that the code compiles; it decodes nothing.
 */
public final class ByteEncoding {

    private ByteEncoding() {
    }

    /**
     * @throws UnsupportedOperationException always
     */
    public static byte[] decode(String text) {
        throw new UnsupportedOperationException("Decoding is not provided");
    }
}
