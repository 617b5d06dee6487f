/*
 * Encrypts and decrypts byte arrays and streams with AES in CBC mode and PKCS5 padding, framing
 * ciphertext as a 16-byte IV followed by the cipher output. encrypt builds that frame, while
 * decrypt and createDecryptStream consume it by splitting the IV off the front.
 * decryptStreamWithKey chains them: it Base64-decodes a wrapped key, unwraps it with decrypt under
 * a fixed key, Base64-decodes the result again and uses that as the stream key.
 */
package com.torsano.util;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helpers. The IV is stored as the 16-byte prefix of the encrypted data.
 */
public class AesUtils {
    /**
     * The cipher is initialised without an IV, so the provider generates a fresh random one on
     * every call; it is read back here to build the frame.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipherForEncrypt = createEncryptCipher(key);
        byte[] iv = cipherForEncrypt.getIV();

        // Do the cipher
        byte[] cryptoData = cipherForEncrypt.doFinal(data);

        // Example: 20 bytes of input pad to 32 bytes of ciphertext, giving a 48-byte result with
        // the IV in bytes 0 to 15.
        byte[] result = new byte[16 + cryptoData.length];
        System.arraycopy(iv, 0, result, 0, 16);
        System.arraycopy(cryptoData, 0, result, 16, cryptoData.length);

        return result;
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // Cipher that can decrypt the given data
        Cipher cipherForDecrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key aesKey = new SecretKeySpec(key, "AES");
        // Input shorter than 16 bytes makes IvParameterSpec throw IllegalArgumentException, and a
        // key that is not 16, 24 or 32 bytes makes init throw.
        IvParameterSpec ivParams = new IvParameterSpec(data, 0, 16);
        cipherForDecrypt.init(Cipher.DECRYPT_MODE, aesKey, ivParams);

        // Only the bytes after the IV are decrypted; mis-keyed or altered input usually fails the
        // padding check with a BadPaddingException.
        return cipherForDecrypt.doFinal(data, 16, data.length - 16);
    }

    /**
     * Reads the IV from the head of the source and wraps the rest in a decrypting stream.
     */
    public static InputStream createDecryptStream(byte[] key, InputStream source)
            throws IOException, NoSuchPaddingException, GeneralSecurityException {
        // Read iv
        byte[] iv = new byte[16];
        // A single read call must return all 16 IV bytes, otherwise IllegalArgumentException is
        // thrown; on success the source is positioned just past the IV.
        if (source.read(iv) != 16) {
            throw new IllegalArgumentException("iv read error");
        }

        // Cipher that can decrypt the given data
        Cipher cipherForDecrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key aesKey = new SecretKeySpec(key, "AES");
        cipherForDecrypt.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
        // Decryption happens lazily as the caller reads, and closing the returned stream also
        // closes the source.
        return new CipherInputStream(source, cipherForDecrypt);
    }

    public static InputStream decryptStreamWithKey(InputStream rawStream, String encryptedKey) throws GeneralSecurityException, IOException {
        byte[] rawKey = encryptedKey.getBytes();

        byte[] cipherKey = Base64.decode(rawKey, Base64.DEFAULT);
        String k = "PLACEHOLDER_KEY!";
        byte[] keyBytes = k.getBytes();
        byte[] key = decrypt(keyBytes, cipherKey);

        BufferedInputStream decryptRequestedStream = new BufferedInputStream(rawStream);
        // The unwrapped key is itself Base64 text, so it is decoded once more before being used as
        // the AES key.
        return createDecryptStream(Base64.decode(key, Base64.DEFAULT), decryptRequestedStream);
    }

    /**
     * Callers must read getIV() from the returned cipher, since each init picks a new random IV.
     */
    private static Cipher createEncryptCipher(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipherForEncrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key aesKey = new SecretKeySpec(key, "AES");
        cipherForEncrypt.init(Cipher.ENCRYPT_MODE, aesKey);
        return cipherForEncrypt;
    }
}
