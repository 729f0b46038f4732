/*
 * Encodes values into an ExposedByteArrayOutputStream with writeValue and decodes them from a
 * ByteBuffer with readValue; both recurse into list and map elements, so nested data is written
 * depth-first in iteration order. Padding is computed from the absolute stream size or buffer
 * position, so a message has to be read from a buffer whose position zero is the writer's first
 * byte. Short, Byte and Float are widened on write and come back as Integer and Double.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter's standard binary value format: a type byte, then the payload. Sizes take 1 byte below
 * 254, else 254 and 2 bytes, or 255 and 4 bytes. Numbers are in native byte order; 4- and 8-byte
 * array elements and doubles are aligned from the start of the message. Other types than the
 * fourteen below (JSONObject, JSONArray and JSONObject.NULL too) cannot be written.
 */
public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
    /**
     * Fixed once at class load; writeNumber emits numbers in this order, while readValue follows
     * whatever order the buffer is set to.
     */
    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    public static void writeValue(ExposedByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(0);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(3);
            writeNumber(stream, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            stream.write(4);
            writeNumber(stream, (Long) value, 8);
        } else if (value instanceof Float || value instanceof Double) {
            stream.write(6);
            // Padding goes after the type byte: a type byte at offset 5 brings the size to 6, two
            // zeros follow, and the double starts at 8.
            writeAlignment(stream, 8);
            writeNumber(stream, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof BigInteger) {
            stream.write(5);
            // Stored as hex text, so 255 becomes "ff" and -255 becomes "-ff"; readValue parses it
            // back with radix 16.
            writeBytes(stream, ((BigInteger) value).toString(16).getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof CharSequence) {
            stream.write(7);
            writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(8);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            stream.write(9);
            // The count comes before the padding, so alignment is measured after the size bytes.
            writeSize(stream, array.length);
            writeAlignment(stream, 4);
            for (int n : array) {
                writeNumber(stream, n, 4);
            }
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            stream.write(10);
            writeSize(stream, array.length);
            writeAlignment(stream, 8);
            for (long n : array) {
                writeNumber(stream, n, 8);
            }
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            stream.write(11);
            writeSize(stream, array.length);
            writeAlignment(stream, 8);
            for (double d : array) {
                writeNumber(stream, Double.doubleToLongBits(d), 8);
            }
        } else if (value instanceof List) {
            List list = (List) value;
            stream.write(12);
            writeSize(stream, list.size());
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map map = (Map) value;
            stream.write(13);
            writeSize(stream, map.size());
            // Each key is written before its value, and both carry their own type bytes.
            for (Object entry : map.entrySet()) {
                writeValue(stream, ((Map.Entry) entry).getKey());
                writeValue(stream, ((Map.Entry) entry).getValue());
            }
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            stream.write(14);
            writeSize(stream, array.length);
            writeAlignment(stream, 4);
            for (float f : array) {
                writeNumber(stream, Float.floatToIntBits(f), 4);
            }
        } else {
            // Anything else, objects nested inside a list or map included, aborts the whole write
            // with this exception; bytes already written stay in the stream.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /** Reads one value at the buffer's position, in the buffer's byte order. */
    public static Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            // An empty buffer cannot even hold a type byte.
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 5:
                return new BigInteger(new String(readBytes(buffer), StandardCharsets.US_ASCII), 16);
            case 6:
                readAlignment(buffer, 8);
                return buffer.getDouble();
            case 7:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case 8:
                return readBytes(buffer);
            case 9: {
                int[] array = new int[readSize(buffer)];
                readAlignment(buffer, 4);
                for (int i = 0; i < array.length; i++) {
                    array[i] = buffer.getInt();
                }
                return array;
            }
            case 10: {
                long[] array = new long[readSize(buffer)];
                readAlignment(buffer, 8);
                for (int i = 0; i < array.length; i++) {
                    array[i] = buffer.getLong();
                }
                return array;
            }
            case 11: {
                double[] array = new double[readSize(buffer)];
                readAlignment(buffer, 8);
                for (int i = 0; i < array.length; i++) {
                    array[i] = buffer.getDouble();
                }
                return array;
            }
            case 12: {
                int size = readSize(buffer);
                // The decoded size sets the initial capacity; each element brings its own type
                // byte.
                ArrayList list = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                // A repeated key keeps the last value read for it.
                HashMap map = new HashMap();
                for (int i = 0; i < size; i++) {
                    Object key = readValue(buffer);
                    map.put(key, readValue(buffer));
                }
                return map;
            }
            case 14: {
                float[] array = new float[readSize(buffer)];
                readAlignment(buffer, 4);
                for (int i = 0; i < array.length; i++) {
                    array[i] = buffer.getFloat();
                }
                return array;
            }
            default:
                // An unknown type byte is rejected here; truncated payloads instead fail inside
                // the ByteBuffer getters with BufferUnderflowException.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeNumber(ExposedByteArrayOutputStream stream, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // For a 4-byte value on a little-endian device the shifts are 0, 8, 16, 24, lowest
            // byte first; big-endian runs them from 24 down to 0.
            int shift = 8 * (LITTLE_ENDIAN ? i : bytes - 1 - i);
            stream.write((int) (value >>> shift));
        }
    }

    private static void writeSize(ExposedByteArrayOutputStream stream, int size) {
        // 253 fits in one byte; 254 and 255 are markers, so 254 itself is written as 254 then two
        // bytes, and 70000 as 255 then four bytes.
        if (size < 254) {
            stream.write(size);
        } else if (size <= 0xffff) {
            stream.write(254);
            writeNumber(stream, size, 2);
        } else {
            stream.write(255);
            writeNumber(stream, size, 4);
        }
    }

    private static void writeBytes(ExposedByteArrayOutputStream stream, byte[] bytes) {
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    private static void writeAlignment(ExposedByteArrayOutputStream stream, int alignment) {
        // With 13 bytes written and alignment 8, mod is 5 and three zeros follow, reaching 16;
        // when mod is 0 the loop starts at alignment and writes nothing.
        int mod = stream.size() % alignment;
        for (int i = mod == 0 ? alignment : mod; i < alignment; i++) {
            stream.write(0);
        }
    }

    private static int readSize(ByteBuffer buffer) {
        int first = buffer.get() & 0xff;
        if (first < 254) {
            return first;
        }
        // getChar yields the two-byte size as unsigned, 0 to 65535; marker 255 reads four bytes.
        return first == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        // If fewer bytes remain than the size, get throws BufferUnderflowException.
        buffer.get(bytes);
        return bytes;
    }

    private static void readAlignment(ByteBuffer buffer, int alignment) {
        // Mirrors writeAlignment: position 13 with alignment 8 moves to 16, skipping the writer's
        // three zeros.
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            buffer.position(buffer.position() + alignment - mod);
        }
    }
}
