package app.utils.connman;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.pmw.tinylog.Logger;

import t3.utils.ByteEncoding;

public class CipherCodec {
    private static final byte FLAG_NONE = 0b0000_0000; // No internal flags
    private static final byte FLAG_BIT0 = 0b0000_0001;
    private static final byte FLAG_INTEGRITY = 0b0000_0010; // 2-byte CRC-16 field.
    private static final byte FLAG_BIT2 = 0b0000_0100;

    // Nibble lookup table for the CRC-16 checksum
    private static final short[] CRC16_TABLE = new short[]{
            (short) 0x0000, (short) 0x1081, (short) 0x2102, (short) 0x3183,
            (short) 0x4204, (short) 0x5285, (short) 0x6306, (short) 0x7387,
            (short) 0x8408, (short) 0x9489, (short) 0xa50a, (short) 0xb58b,
            (short) 0xc60c, (short) 0xd68d, (short) 0xe70e, (short) 0xf78f
    };

    private static short crc16(byte[] data, boolean invert) {
        short crc = invert ? (short) 0xFFFF : 25443;
        for (byte b : data) {
            crc = (short) (((crc >> 4) & 0x0fff) ^ CRC16_TABLE[ (crc ^ b) & 0x000f ]);
            crc = (short) (((crc >> 4) & 0x0fff) ^ CRC16_TABLE[ (crc ^ (b >> 4)) & 0x000f ]);
        }
        if (invert)
            crc = (short) ((~crc) & 0xFFFF);
        return (short) (crc & 0x0000FFFF);
    }

    private final long key;

    public CipherCodec(long key) {
        this.key = key;
    }

    /**
     * Decrypts <i>ciphertext</i> with the key of this codec.
     *
     * @param ciphertext encoded string (to be decrypted)
     * @return a valid string or a blank/empty string if decryption fails.
     */
    public String decrypt(String ciphertext) {
        if (key == 0) {
            Logger.warn("No key set.");
            return "";
        }
        byte[] bytes = ByteEncoding.decode(ciphertext);
        // Key bytes, lowest byte first
        byte[] keyBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            long k = key;
            for (int j = i; j > 0; j--) {
                k = k >> 8;
            }
            keyBytes[i] = (byte) (k & 0xFF);
        }

        if (bytes.length < 2 + 1) {
            return "";
        }
        // Check version
        if (bytes[0] != (byte) 3) {
            // Wrong version or not a cyphertext.
            Logger.warn("Invalid version or not a cyphertext.");
            return "";
        }
        byte flag = bytes[1];
        byte[] encShad = Arrays.copyOfRange(bytes, 2, bytes.length);
        byte[] shad = new byte[encShad.length];
        // Each byte is chained with the previous encrypted byte and the key
        byte prev_byte = 0b00000000;
        for (int index = 0; index < encShad.length; index++) {
            shad[index] = (byte) (encShad[index] ^ prev_byte ^ keyBytes[index % 8]);
            prev_byte = encShad[index];
        }
        byte[] rawData = Arrays.copyOfRange(shad, 1, shad.length);
        String plaintext = new String(rawData, StandardCharsets.UTF_8);
        boolean integrity_check = true;
        if ((flag & FLAG_INTEGRITY) != 0) {
            // we expect a 2-byte CRC-16 prefix at start of rawData
            if (rawData.length < 2) {
                return "";
            }
            short crc = (short) (
                    (((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF)) & 0xffff
            );
            byte[] afterCRCRawData = Arrays.copyOfRange(rawData, 2, rawData.length);
            plaintext = new String(afterCRCRawData, StandardCharsets.UTF_8);
            integrity_check = crc16(
                    plaintext.getBytes(StandardCharsets.UTF_8), true) == crc;
        }
        if (!integrity_check) {
            // Integrity check failed.
            Logger.warn("Integrity check failed.");
            return "";
        }
        return plaintext;
    }
}
