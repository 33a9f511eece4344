/*
 * Computes MD5, SHA-1 or SHA-256 digests of a stream, byte array or string, and renders bytes as
 * hex or Base64. The named helpers pass their algorithm to hash. The array and string overloads of
 * hash wrap the data in a ByteArrayInputStream, so every digest is computed by the stream version.
 * That version reuses a cached MessageDigest and a static buffer. Because all hash overloads are
 * static synchronized, only one digest computation runs at a time across the class.
 */
package com.lordetia.corp.libs.util.encoding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

public class EncodingUtils {

    public final static String MD5 = "MD5";
    public final static String SHA1 = "SHA-1";
    public final static String SHA256 = "SHA-256";

    /**
     * Holds one MessageDigest per algorithm name, created on first use and reused by later hash
     * calls. Keys are the names exactly as passed, so two spellings of one algorithm get separate
     * instances.
     */
    private final static Map<String, MessageDigest> digestMap = new HashMap<>();
    /**
     * An unknown algorithm name makes getInstance throw NoSuchAlgorithmException, which
     * SneakyThrows rethrows without a checked declaration.
     */
    @SneakyThrows
    private static MessageDigest get(String algorithm) {
        MessageDigest digest = digestMap.get(algorithm);
        if (digest == null) {
            synchronized (digestMap) {
                digest = MessageDigest.getInstance(algorithm);
                digestMap.put(algorithm, digest);
            }
        }
        return digest;
    }

    /**
     * Only the act of filling this buffer matters, since the digest sees the bytes through the
     * stream. The class-level lock on hash keeps two calls from filling it at once.
     */
    private final static byte[] BUFFER = new byte[1024];
    @SneakyThrows
    public synchronized static byte[] hash(String algorithm, InputStream is) {
        MessageDigest digest = get(algorithm);
        synchronized (digest) {
            // A read that failed part way left its bytes in the cached instance.
            digest.reset();
            // Closing the DigestInputStream also closes the caller's stream.
            try (DigestInputStream dis = new DigestInputStream(is, digest)) {
                // reading the whole stream feeds the digest
                for (; dis.read(BUFFER) != -1;)
                    ;
                return digest.digest();
            }
        }
    }
    public synchronized static byte[] hash(String algorithm, byte[] data) {
        return hash(algorithm, new ByteArrayInputStream(data));
    }
    public synchronized static byte[] hash(String algorithm, String data, Charset charset) {
        return hash(algorithm, data.getBytes(charset));
    }

    public static byte[] md5(InputStream is) {
        return hash(MD5, is);
    }
    public static byte[] sha1(InputStream is) {
        return hash(SHA1, is);
    }
    public static byte[] sha256(InputStream is) {
        return hash(SHA256, is);
    }
    public static byte[] md5(byte[] data) {
        return hash(MD5, data);
    }
    public static byte[] sha1(byte[] data) {
        return hash(SHA1, data);
    }
    public static byte[] sha256(byte[] data) {
        return hash(SHA256, data);
    }
    public static byte[] md5(String data, Charset charset) {
        return hash(MD5, data, charset);
    }
    public static byte[] sha1(String data, Charset charset) {
        return hash(SHA1, data, charset);
    }
    public static byte[] sha256(String data, Charset charset) {
        return hash(SHA256, data, charset);
    }

    /**
     * Gives uppercase hex, two characters per byte: {0x0A, 0xFF} gives "0AFF".
     */
    public static String hex(byte[] bytes) {
        return DatatypeConverter.printHexBinary(bytes);
    }
    public static String b64(byte[] bytes) {
        return DatatypeConverter.printBase64Binary(bytes);
    }

}
