package com.om.mxs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.om.mxs.client.stubs.term;

import org.junit.Test;

public class SearchTermTest
{
	private static final SearchTerm A = SearchTerm.simple("k", "v");
	private static final SearchTerm B = SearchTerm.simple("n", 1L);

	@Test
	public void leafCarriesKeyTypedValueAndOperatorOrdinal()
	{
		term t = A.convertToRpcTerm();
		assertArrayEquals("k".getBytes(), t.key.value);
		assertArrayEquals(TypedAttribute.encodeTyped("v"), t.value.value);
		assertEquals(0, t.array.value.length);
		assertEquals(SimpleSearchOp.EQ.ordinal(), t.xoperator.value);
	}

	@Test
	public void compoundsCarryOperatorCodeAndChildren()
	{
		term and = SearchTerm.AND(new SearchTerm[] { A, B }).convertToRpcTerm();
		assertEquals(0, and.xoperator.value);
		assertEquals(0, and.key.value.length);
		assertEquals(2, and.array.value.length);
		assertArrayEquals("n".getBytes(), and.array.value[1].key.value);

		term not = SearchTerm.NOT(SearchTerm.OR(new SearchTerm[] { A, B })).convertToRpcTerm();
		assertEquals(2, not.xoperator.value);
		assertEquals(1, not.array.value.length);
		assertEquals(1, not.array.value[0].xoperator.value);
		assertEquals(2, not.array.value[0].array.value.length);
	}
}
