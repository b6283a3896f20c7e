package com.quasavex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Hands a Java string to the decoder: its UTF-8 bytes in a direct buffer.
 */
final class NativeStringEncoder {

    private NativeStringEncoder() {
    }

    static ByteBuffer encode(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        // The rewind moves the position back to 0 so the reader sees every byte. No terminating
        // zero is added.
        buffer.rewind();
        return buffer;
    }
}
