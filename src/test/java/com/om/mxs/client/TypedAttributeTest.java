/*
 * Checks that typed Attribute values keep their value and their type tag through encoding and
 * decoding. It also checks that keys with the __mxs__ prefix are stored without a tag, and that a
 * text attribute survives Java serialization.
 */
package com.om.mxs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

public class TypedAttributeTest
{
	/** Checks the type byte, then decodes the encoded value as a read from the server would. */
	private static Object roundTrip(Attribute a, int type)
	{
		// The first encoded byte is the type tag. These tests expect boolean 1, int and byte 2,
		// long 3, float 4, double 5, string 6, byte array 7, text 9 and null 0.
		assertEquals(type, a.getEncodedValue()[0]);
		return Attribute.decodeAttribute(a.getKey(), a.getEncodedValue(), true, true).getValue();
	}

	@Test
	public void typedUserValuesRoundTrip()
	{
		assertEquals(true, roundTrip(new Attribute("k", true, true), 1));
		assertEquals(5, roundTrip(new Attribute("k", 5, true), 2));
		// A byte is tagged like an int and reads back as the Integer 7, which is why it is
		// compared with int 7.
		assertEquals(7, roundTrip(new Attribute("k", (byte) 7, true), 2));
		assertEquals(5L, roundTrip(new Attribute("k", 5L, true), 3));
		assertEquals(1.5f, roundTrip(new Attribute("k", 1.5f, true), 4));
		assertEquals(2.25d, roundTrip(new Attribute("k", 2.25d, true), 5));
		assertEquals("h\u00e9llo", roundTrip(new Attribute("k", "h\u00e9llo", true), 6));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) roundTrip(new Attribute("k", new byte[] { 1, 2, 3 }, true), 7));
		assertEquals("text", roundTrip(Attribute.buildTextAttribute("k", "text"), 9));
		assertEquals(null, roundTrip(new Attribute("k", (Object) null), 0));
	}

	@Test
	public void untypedSystemValueReadsBackAsTheExampleClass()
	{
		// A system key stores 5L as its 8 raw bytes with no tag byte. getValue(0L) then reads
		// those bytes back as a Long.
		Attribute a = new Attribute("__mxs__length", 5L, true);
		assertEquals(8, a.getEncodedValue().length);
		assertEquals(5L, Attribute.decodeAttribute("__mxs__length", a.getEncodedValue(), true, true).getValue(0L));
	}

	@Test
	public void untypedSystemValuesDecodeToTheirBytes()
	{
		// The untyped int 5 decodes to its four big-endian bytes, and the string to its raw
		// characters.
		assertArrayEquals(new byte[] { 0, 0, 0, 5 }, new Attribute("__mxs__x", 5, true).getDecodedValue());
		assertArrayEquals(new byte[] { 'a', 'b' }, new Attribute("__mxs__x", "ab", true).getDecodedValue());
	}

	@Test
	public void textAttributeSerializes() throws Exception
	{
		Attribute a = Attribute.buildTextAttribute("k", "text");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(a);
		}
		// The deserialized copy must compare equal to the original.
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(a, back);
	}
}
