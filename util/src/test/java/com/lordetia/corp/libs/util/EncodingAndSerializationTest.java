/*
 * Checks EncodingUtils' MD5, SHA-1 and SHA-256 of "abc", in upper-case hex or Base64, and checks
 * that an IOException from a stream reaches the caller. It also checks that a map survives
 * SerializationUtils' round trip unchanged.
 */
package com.lordetia.corp.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordetia.corp.libs.util.encoding.EncodingUtils;
import com.lordetia.corp.libs.util.serialization.SerializationUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class EncodingAndSerializationTest {

	@Test
	public void hashesInHexAndBase64() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", EncodingUtils.hex(EncodingUtils.md5("abc", StandardCharsets.UTF_8)));
		// the cached digest starts empty again on the next call
		assertEquals("900150983CD24FB0D6963F7D28E17F72", EncodingUtils.hex(EncodingUtils.md5("abc".getBytes(StandardCharsets.UTF_8))));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", EncodingUtils.hex(EncodingUtils.sha1("abc", StandardCharsets.UTF_8)));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", EncodingUtils.b64(EncodingUtils.sha256("abc", StandardCharsets.UTF_8)));

		// a stream that fails part way leaves nothing behind for the next hash
		try {
			// The sequence yields the three bytes of "xyz" before the second stream's read throws,
			// so md5 fails after part of the input has been read.
			EncodingUtils.md5(new SequenceInputStream(new ByteArrayInputStream("xyz".getBytes(StandardCharsets.UTF_8)), new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("disk error");
				}
			}));
			fail("the stream's error was lost");
		} catch (Exception expected) {
			// Any exception type passes, but only if its message is exactly the stream's, so a
			// wrapper that adds its own text would fail here.
			assertEquals("disk error", expected.getMessage());
		}
		assertEquals("900150983CD24FB0D6963F7D28E17F72", EncodingUtils.hex(EncodingUtils.md5("abc", StandardCharsets.UTF_8)));
	}

	@Test
	public void serializesThroughBase64AndBack() {
		HashMap<String, Object> value = new HashMap<>();
		value.put("list", Arrays.asList(1, 2, 3));
		// Both the HashMap and the Arrays.asList list are Serializable, and equals compares
		// contents, so this passes only when every element comes back equal.
		assertEquals(value, SerializationUtils.deserialize(SerializationUtils.serialize(value)));
	}
}
