package cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of text that is stored outside the device (the member data kept in the
 * cloud database). AES-256-GCM with the key held here, so that data written before a reinstall
 * can still be read after it. Each call uses a fresh random 12-byte IV; the result is
 * Base64(IV || ciphertext || tag) without line breaks.
 */
public class StringCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    /**
     * Changing this key makes everything already stored unreadable: decrypt then fails the GCM
     * authentication.
     */
    private static final byte[] KEY = Base64.decode("aH+FSEBFilldJo8VmL+RqXuy1JrgsNoKQGFs2aDj5gk=", Base64.NO_WRAP);

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // In GCM an IV must never repeat under one key, because a repeat breaks both secrecy and
        // integrity.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // The IV goes first, so decrypt can read it from offset 0 without a length field.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        // NO_WRAP keeps the value on one line; decrypt decodes with the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not Base64, too short, or fails the GCM authentication (damaged or
     * encrypted with another key).
     */
    public static String decrypt(String encryptedText) throws Exception {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
        // The minimum is 12 IV bytes plus the 16-byte tag (128 / 8), 28 bytes in all; even an
        // empty message is this long.
        if (in.length < IV_LENGTH + TAG_LENGTH_BITS / 8) {
            throw new IllegalArgumentException("Encrypted text is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
        // The ciphertext and the tag (its last 16 bytes) are everything after the IV. doFinal
        // throws if the tag does not match.
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
