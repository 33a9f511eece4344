/*
 * Converts objects to and from Java serialization bytes, either on streams the caller passes in or
 * as Base64 text. The string forms build on the stream forms. SneakyThrows lets checked IO and
 * class-loading exceptions escape without being declared.
 */
package com.lordetia.corp.libs.util.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.xml.bind.DatatypeConverter;

import lombok.Cleanup;
import lombok.SneakyThrows;

public abstract class SerializationUtils {

    @SneakyThrows
    public static String serialize(final Object object) {
        @Cleanup final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serialize(object, baos);
        // The nested call has already closed the object stream, which flushes its buffer into baos
        // before the bytes are taken.
        return DatatypeConverter.printBase64Binary(baos.toByteArray());
    }

    @SneakyThrows
    public static void serialize(final Object object, final OutputStream os) {
        // Closing the ObjectOutputStream also closes the caller's stream, so os cannot be written
        // to after this returns.
        @Cleanup final ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(object);
    }

    @SneakyThrows
    public static Object deserialize(final String base64) {
        final byte[] bytes = DatatypeConverter.parseBase64Binary(base64);
        @Cleanup final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return deserialize(bais);
    }

    @SneakyThrows
    public static Object deserialize(final InputStream is) {
        // Closing the ObjectInputStream also closes the caller's stream, so only one object is
        // read from it.
        @Cleanup final ObjectInputStream ois = new ObjectInputStream(is);
        return ois.readObject();
    }

}
