/*
 * Stand-in for the cipher inside the native library libencrypt (behind com.common.util.CryptUtil),
 * shared by its Robolectric shadow and by the server stand-in: AES/CBC with a random IV put in front
 * of the cipher text, Base64 without line breaks. The "_ex" calls use a key of their own.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class HostCrypto {
    private static final byte[] KEY = "stand-in-key-ifc".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY_EX = "stand-in-key-ex!".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    private HostCrypto() {
    }

    public static String encrypt(String plain, boolean ex) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, ex, iv);
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null for text that is not this cipher's output, as a failed native decrypt does. */
    public static String decrypt(String text, boolean ex) {
        try {
            byte[] all = Base64.getDecoder().decode(text.trim());
            if (all.length < 32) {
                return null;
            }
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, ex, Arrays.copyOf(all, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, boolean ex, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(ex ? KEY_EX : KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
