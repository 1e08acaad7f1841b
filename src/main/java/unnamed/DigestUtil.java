package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes an upload chunk with the 8-byte transfer key before it goes into the data vector of an
 * upload frame. The box keeps the file from these bytes, so the encoding must be reversible; it is
 * DES (ECB, PKCS5 padding) with the key as the DES key, and the box decrypts it with the same key.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * Returns data DES-encrypted with the first 8 bytes of key8 (ECB, PKCS5 padding): always a
     * multiple of 8 bytes, 8 more than data when data is a multiple of 8 itself.
     */
    public static byte[] digest(byte[] data, byte[] key8) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key8, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("DES encoding failed", e);
        }
    }
}
