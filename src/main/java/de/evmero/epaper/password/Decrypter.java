/*
 * Decrypts an encrypted ePaper stream into a UTF-8 string. decryptStream reads the whole stream
 * into memory with readAll, then decrypt treats the first 8 bytes as salt and the rest as AES-CBC
 * ciphertext. The AES key comes from the PasswordGenerator's password through an OpenSSL-style,
 * MD5-based key derivation. Read errors and crypto errors are logged, not thrown, and produce
 * different return values.
 */
package de.evmero.epaper.password;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Decrypts an InputStream using the org.spongycastle library.
 */
public final class Decrypter {

    static {
        // Inserting at position 1 gives the provider top priority, so the "SC" lookups in decrypt
        // resolve to it; the static block runs once, when the class is loaded.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Supplies the password each time decrypt runs; the generator caches it after its first
     * computation.
     */
    private PasswordGenerator passwordGenerator;

    public Decrypter(PasswordGenerator passwordGenerator) {
        this.passwordGenerator = passwordGenerator;
    }

    /**
     * Decrypt a byte array.
     *
     * @param cryptedData the data
     * @return the decrypted data. A string of length 0 if an exception has been thrown.
     */
    private String decrypt(byte[] cryptedData) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SC");
            // Formats to the name PBEWITHMD5AND256BITAES-CBC-OPENSSL, so the derived AES key is
            // 256 bits long.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(String.format("PBEWITHMD5AND%dBITAES-CBC-OPENSSL", 256), "SC");
            // Expected layout: bytes 0 to 7 are the salt, and everything after them is ciphertext.
            byte[] salt = Arrays.copyOfRange(cryptedData, 0, 8);
            // An iteration count of 1 means a single derivation pass; encrypted data only decrypts
            // if it was produced with the same count and salt.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordGenerator.getPassword().toCharArray(), salt, 1);
            SecretKey key = keyFactory.generateSecret(pbeKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Skips the 8 salt bytes. For example, a 40-byte input gives 32 ciphertext bytes, two
            // AES blocks, and PKCS5 padding is stripped from the last one.
            byte[] clearText = cipher.doFinal(cryptedData, 8, cryptedData.length - 8);
            return new String(clearText, "UTF-8");
        } catch (NoSuchPaddingException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (NoSuchProviderException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (InvalidKeySpecException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (InvalidKeyException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (BadPaddingException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (IllegalBlockSizeException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        } catch (UnsupportedEncodingException e) {
            Log.e("Encrypter", "Error while decrypting", e);
        }
        // Reached only after one of the caught exceptions, so callers see a failed decryption as
        // an empty string.
        return "";
    }

    /**
     * Reads all bytes from an InputStream and closes it afterwards.
     *
     * @param inputStream stream to read from
     * @return a byte[] with all read bytes
     * @throws IOException Exactly as InputStream.read()
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            out = new ByteArrayOutputStream();
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The finally block closes both streams even when read throws; close failures are only
            // logged, so they never replace the original exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("Encrypter", "Error while reading input stream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("Encrypter", "Could not close input stream", e);
                }
            }
        }
        // Skipped when read threw, because the exception leaves the method first.
        return out.toByteArray();
    }

    /**
     * Returns null when the stream can't be read and an empty string when decryption fails.
     */
    public final String decryptStream(InputStream inputStream) {
        String decrypted = null;
        try {
            byte[] cryptedData = readAll(inputStream);
            decrypted = decrypt(cryptedData);
        } catch (IOException e) {
            Log.e("Encrypter", "Could not decode from input stream", e);
        }
        return decrypted;
    }
}
