package br.com.obnelia.ps.library.api.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Responsible for encrypting using the RSA algorithm,
 * and also gives a {@link String} representation of the encrypted data.
 */
public class RsaEncryptor {

    /**
     * Builds a {@link PublicKey} instance based on hexadecimal strings that represents the modulus and the exponent.
     * @param modulus hexadecimal {@link String} that represents the modulus.
     * @param exponent hexadecimal {@link String} that represents the exponent.
     * @return {@link PublicKey} instance from modulus and exponent.
     */
    private PublicKey buildPublicKey(String modulus, String exponent) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Both strings are parsed as base 16. A null or non-hex string throws from the
            // BigInteger constructor, and that exception is not wrapped in CryptoException.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
                    new BigInteger(modulus, 16),
                    new BigInteger(exponent, 16));
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (InvalidKeySpecException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Encrypts or decrypts data based in the given {@link Key}.
     * @param opmode {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}.
     * @param key {@link Key} used in the operation.
     * @param data data received to be encrypted or decrypted.
     * @return an encrypted or decrypted representation of the given data.
     */
    private byte[] rsaCrypt(int opmode, Key key, byte[] data) {
        try {
            // With PKCS#1 v1.5 padding the input can be at most the modulus length in bytes minus
            // 11. Longer data fails with IllegalBlockSizeException. The padding is random, so the
            // same input encrypts differently on each call.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(opmode, key);
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Encrypt the given data in {@link String} format using RSA algorithm.
     * @param plainData {@link String} to encrypt.
     * @param modulus hexadecimal {@link String} used to build the public key.
     * @param exponent hexadecimal {@link String} used to build the public key.
     * @return a {@link String} with the hexadecimal representation of the encrypted data.
     * @throws IllegalArgumentException when the given plainData is null or empty.
     */
    public String encrypt(String plainData, String modulus, String exponent) {
        // Strings of only whitespace are rejected too, not just null and empty ones.
        if (plainData == null || plainData.trim().length() == 0) {
            throw new IllegalArgumentException("plainData can not be null.");
        }
        PublicKey publicKey = buildPublicKey(modulus, exponent);
        // getBytes() uses the platform default charset, so the byte length counted against the
        // padding limit depends on that charset.
        byte[] encryptedData = rsaCrypt(Cipher.ENCRYPT_MODE, publicKey, plainData.getBytes());
        // A 2048-bit key gives 256 encrypted bytes, which is 512 hex characters.
        return HexUtils.toHex(encryptedData);
    }

}
