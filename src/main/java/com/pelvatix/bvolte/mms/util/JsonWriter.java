/*
 * Forwards each call to Android's JsonWriter and returns itself so calls can chain, as in
 * beginObject().name(...).value(...).endObject(). Names and values must follow the nesting order
 * the delegate enforces, or it throws.
 */
package com.pelvatix.bvolte.mms.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Writes a JSON document to a stream, token by token; a value can also be the content of a
 * stream, written as a Base64 string.
 */
public class JsonWriter implements Closeable {
    private final android.util.JsonWriter out;

    public JsonWriter(Writer writer) {
        out = new android.util.JsonWriter(writer);
    }

    public void setIndent(String indent) {
        out.setIndent(indent);
    }

    public JsonWriter beginArray() throws IOException {
        out.beginArray();
        return this;
    }

    public JsonWriter endArray() throws IOException {
        out.endArray();
        return this;
    }

    public JsonWriter beginObject() throws IOException {
        out.beginObject();
        return this;
    }

    public JsonWriter endObject() throws IOException {
        out.endObject();
        return this;
    }

    public JsonWriter name(String name) throws IOException {
        out.name(name);
        return this;
    }

    public JsonWriter value(String value) throws IOException {
        out.value(value);
        return this;
    }

    public JsonWriter value(boolean value) throws IOException {
        out.value(value);
        return this;
    }

    public JsonWriter value(long value) throws IOException {
        out.value(value);
        return this;
    }

    /**
     * Writes the rest of the stream, Base64-encoded, as a string value.
     */
    public JsonWriter value(InputStream data) throws IOException {
        // The whole stream is buffered in memory before encoding and is left open, so closing it
        // stays with the caller.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = data.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        // NO_WRAP keeps line breaks out of the string value.
        out.value(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        return this;
    }

    public void close() throws IOException {
        // This also closes the Writer passed to the constructor.
        out.close();
    }
}
