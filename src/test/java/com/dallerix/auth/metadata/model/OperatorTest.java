/*
 * Pins Operator.parse, which reads symbols, spaced words and formula names in upper or lower case
 * and falls back to EQUAL for null and for LIKE, and the text formatCondition writes.
 */
package com.dallerix.auth.metadata.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OperatorTest {

	@Test
	public void parseReadsSymbolsWordsAndFormulaNames() {
		assertEquals(Operator.GREATOR_OR_EQUAL, Operator.parse(">="));
		assertEquals(Operator.DOES_NOT_CONTAIN, Operator.parse("does not contain"));
		assertEquals(Operator.BEGINS_WITH, Operator.parse("BEGINSWITH"));
		assertEquals(Operator.ENDS_WITH, Operator.parse("endswith"));
		assertEquals(Operator.IS_NULL, Operator.parse("ISNA"));
		assertEquals(Operator.EQUAL, Operator.parse(null));
		assertEquals(Operator.EQUAL, Operator.parse("LIKE"));
	}

	@Test
	public void formatConditionWritesComparisonsInListsAndParameters() {
		assertEquals("[BT_CUSTOMERS_CREDIT] >5", Operator.GREATER_THAN.formatCondition("[BT_CUSTOMERS_CREDIT]", "p", new String[] { "5" }, false));
		// Two values give IN with semicolons, leaving the already quoted b as it is; one value
		// gives a plain equals.
		assertEquals("IN(c; \"a\";\"b\")", Operator.EXACTLY_MATCHES.formatCondition("c", "p", new String[] { "a", "\"b\"" }, false));
		assertEquals("c = \"a\"", Operator.EXACTLY_MATCHES.formatCondition("c", "p", new String[] { "a" }, false));
		// With true the parameter, its braces dropped, takes the place of the values.
		assertEquals("CONTAINS(c;[param:region])", Operator.CONTAINS.formatCondition("c", "{region}", new String[] { "x" }, true));
		assertEquals("NOT(ISNA(c))", Operator.IS_NOT_NULL.formatCondition("c", "p", new String[0], false));
	}
}
