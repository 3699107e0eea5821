package com.om.mxs.client;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encodes attribute values. Typed: a type byte (0 null, 1 boolean, 2 int, 3 long, 4 float, 5 double,
 * 6 String, 7 byte[], 9 {@link Attribute.Text}), then the big-endian payload; 6, 7 and 9 carry an int length
 * before their bytes. Untyped ({@code __mxs__} keys): the payload alone, without type byte or length.
 */
class TypedAttribute {

	static byte[] encodeTyped(Object value) {
		return encode(value, true);
	}

	static byte[] encodeNonTyped(Object value) {
		return encode(value, false);
	}

	private static byte[] encode(Object value, boolean typed) {
		ByteBuffer b = ByteBuffer.allocate(13 + (getTypeOfObject(value) >= 6 ? rawBytes(value).length : 0));
		if (typed) {
			writeTypedData(value, b);
		} else {
			writeNonTypedData(value, b);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Writes type byte, length (where variable) and payload from the buffer's position. */
	static void writeTypedData(Object value, ByteBuffer b) {
		byte type = getTypeOfObject(value);
		b.put(type);
		if (type >= 6) {
			b.putInt(rawBytes(value).length);
		}
		writeNonTypedData(value, b);
	}

	/** Writes the payload alone from the buffer's position. */
	static void writeNonTypedData(Object value, ByteBuffer b) {
		switch (getTypeOfObject(value)) {
		case 1:
			b.put((byte) (((Boolean) value) ? 1 : 0));
			break;
		case 2:
			b.putInt(((Number) value).intValue());
			break;
		case 3:
			b.putLong((Long) value);
			break;
		case 4:
			b.putFloat((Float) value);
			break;
		case 5:
			b.putDouble((Double) value);
			break;
		case 6:
		case 7:
		case 9:
			b.put(rawBytes(value));
			break;
		default:
			// null: no payload
			break;
		}
	}

	private static byte[] rawBytes(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		String s = (value instanceof Attribute.Text) ? ((Attribute.Text) value).value : (String) value;
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The type code of a Java value; a Byte counts as an int. */
	static byte getTypeOfObject(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Boolean) {
			return 1;
		}
		if (value instanceof Integer || value instanceof Byte) {
			return 2;
		}
		if (value instanceof Long) {
			return 3;
		}
		if (value instanceof Float) {
			return 4;
		}
		if (value instanceof Double) {
			return 5;
		}
		if (value instanceof String) {
			return 6;
		}
		if (value instanceof byte[]) {
			return 7;
		}
		if (value instanceof Attribute.Text) {
			return 9;
		}
		throw new IllegalArgumentException("Unsupported attribute value type: " + value.getClass().getName());
	}

	/** Decodes typed data, checking type and length; text (9) decodes to String, empty data to null. */
	static Object getTypedData(byte[] data) {
		try {
			ByteBuffer b = ByteBuffer.wrap(data);
			Object value = readTypedData(b);
			if (b.hasRemaining()) {
				throw new IllegalArgumentException(b.remaining() + " trailing bytes");
			}
			return value;
		} catch (RuntimeException e) {
			throw new CouldNotDecodeAttribute("Could not decode typed value: " + e);
		}
	}

	/** Decodes typed data without checks. */
	static Object getTypedDataUnsafe(byte[] data) {
		return readTypedData(ByteBuffer.wrap(data));
	}

	private static Object readTypedData(ByteBuffer b) {
		if (!b.hasRemaining()) {
			return null;
		}
		byte type = b.get();
		switch (type) {
		case 0:
			return null;
		case 1:
			return b.get() != 0;
		case 2:
			return b.getInt();
		case 3:
			return b.getLong();
		case 4:
			return b.getFloat();
		case 5:
			return b.getDouble();
		case 6:
		case 9:
			return new String(take(b, b.getInt()), StandardCharsets.UTF_8);
		case 7:
			return take(b, b.getInt());
		default:
			throw new IllegalArgumentException("Unknown attribute type: " + type);
		}
	}

	private static byte[] take(ByteBuffer b, int len) {
		byte[] bytes = new byte[len];
		b.get(bytes);
		return bytes;
	}

	/** Reads untyped data as the class of {@code example}; String and byte[] take the rest of the buffer. */
	static Object readNonTypedData(Object example, ByteBuffer b) {
		if (example instanceof Boolean) {
			return b.get() != 0;
		}
		if (example instanceof Integer) {
			return b.getInt();
		}
		if (example instanceof Long) {
			return b.getLong();
		}
		if (example instanceof Float) {
			return b.getFloat();
		}
		if (example instanceof Double) {
			return b.getDouble();
		}
		if (example instanceof String) {
			return new String(take(b, b.remaining()), StandardCharsets.UTF_8);
		}
		if (example instanceof byte[]) {
			return take(b, b.remaining());
		}
		throw new IllegalArgumentException("Unsupported attribute value type: " + example);
	}
}
