/*
 * Condition operators with their display text and two properties used for rendering: an operator
 * kind and whether a value is needed. parse maps free text to a constant and falls back to EQUAL,
 * and formatCondition turns a column, values or a parameter into a formula-style condition string.
 */
package com.dallerix.auth.metadata.model;

import java.io.Serializable;

public enum Operator implements Serializable {
	/**
	 * The three constructor arguments are the text returned by toString, the operator kind (1
	 * comparison symbol, 0 text match, 2 null check) and whether a value is rendered.
	 */
	GREATER_THAN(">", 1, true), LESS_THAN("<", 1, true), EQUAL("=", 1, true), GREATOR_OR_EQUAL(">=", 1, true), LESS_OR_EQUAL("<=", 1, true), EXACTLY_MATCHES("EXACTLY MATCHES", 0, true), CONTAINS(
			"CONTAINS", 0, true), DOES_NOT_CONTAIN("DOES NOT CONTAIN", 0, true), BEGINS_WITH("BEGINS WITH", 0, true), ENDS_WITH("ENDS WITH", 0, true), IS_NULL("IS NULL", 2, false), IS_NOT_NULL(
			"IS NOT NULL", 2, false);
	private String strVal;
	/**
	 * Kinds 0 and 2 make formatCondition wrap unquoted literal values in double quotes; kind 1
	 * leaves values as they are.
	 */
	private int operatorType;
	/**
	 * Only false for IS_NULL and IS_NOT_NULL; read in the default branch of formatCondition.
	 */
	private boolean requiresValue;

	private Operator(final String val, final int opType, final boolean requiresValue) {
		strVal = val;
		operatorType = opType;
		this.requiresValue = requiresValue;
	}

	@Override
	public String toString() {
		return strVal;
	}

	/**
	 * Never returns null: null, empty or unrecognised text all yield EQUAL, so a typo silently
	 * becomes an equality test.
	 */
	public static Operator parse(String val) {
		if (val == null || val.equals("")) {
			return EQUAL;
		} else {
			// Upper-casing makes matching case-insensitive, so "begins with" and "BeginsWith" both
			// reach BEGINS_WITH.
			val = val.toUpperCase();
			if (val.equals(">")) {
				return GREATER_THAN;
			}
			if (val.equals(">=")) {
				return GREATOR_OR_EQUAL;
			}
			if (val.equals("=")) {
				return EQUAL;
			}
			if (val.equals("<")) {
				return LESS_THAN;
			}
			if (val.equals("<=")) {
				return LESS_OR_EQUAL;
			}
			if (val.equals("EXACTLY MATCHES")) {
				return EXACTLY_MATCHES;
			}
			if (val.equals("CONTAINS")) {
				return CONTAINS;
			}
			if (val.equals("DOES NOT CONTAIN")) {
				return DOES_NOT_CONTAIN;
			}
			if (val.equals("BEGINS WITH")) {
				return BEGINS_WITH;
			}
			if (val.equals("ENDS WITH")) {
				return ENDS_WITH;
			}
			if (val.equals("IS NULL")) {
				return IS_NULL;
			}
			if (val.equals("IS NOT NULL")) {
				return IS_NOT_NULL;
			}
			// operator names written without spaces are accepted as well
			if (val.equals("CONTAINS")) {
				return CONTAINS;
			}
			if (val.equals("BEGINSWITH")) {
				return BEGINS_WITH;
			}
			if (val.equals("ENDSWITH")) {
				return ENDS_WITH;
			}
			// ISNA is the function name that formatCondition emits for IS_NULL, so rendered text
			// maps back to the same operator.
			if (val.equals("ISNA")) {
				return IS_NULL;
			}
			// if operator is unknown return a default value
			return EQUAL;
		}
	}

	public boolean requiresValue() {
		return requiresValue;
	}

	/**
	 * When parameterized, the given values are replaced by one "[param:name]" placeholder with
	 * braces removed, e.g. paramName "{region}" with CONTAINS on column c gives
	 * "CONTAINS(c;[param:region])". Otherwise the values of text-match and null-check operators
	 * are quoted unless already quoted at either end, e.g. "abc" becomes "\"abc\"". Single-value
	 * operators use only value[0].
	 */
	public String formatCondition(String columnName, final String paramName, String[] value, final boolean parameterized) {
		if (parameterized) {
			value = new String[1];
			value[0] = "[param:" + paramName.replaceAll("[\\{\\}]", "") + "]";
		} else {
			if (((operatorType == 0) || (operatorType == 2))) {
				for (int idx = 0; idx < value.length; idx++) {
					// The value is left alone if it starts or ends with a quote, so "\"abc" is not
					// quoted again.
					if (!value[idx].startsWith("\"") && !value[idx].endsWith("\"")) {
						value[idx] = "\"" + value[idx] + "\"";
					}
				}
			}
		}
		String retVal = "";
		switch (this) {
			case EXACTLY_MATCHES:
				// One value gives "col = v"; several give a list, e.g. values a and b give IN(col;
				// "a";"b").
				if (value.length == 1) {
					retVal += (columnName + " = ");
					retVal += (value[0]);
				} else {
					final StringBuilder sb = new StringBuilder();
					sb.append("IN(");
					sb.append(columnName);
					sb.append("; ");
					for (int idx = 0; idx < value.length; idx++) {
						if (idx > 0) {
							sb.append(";");
						}
						final String curVal = value[idx];
						sb.append(curVal);
					}
					sb.append(")");
					retVal = sb.toString();
				}
				break;
			case CONTAINS:
				retVal += ("CONTAINS(");
				retVal += (columnName + ";");
				retVal += (value[0] + ")");
				break;
			case DOES_NOT_CONTAIN:
				retVal += ("NOT(CONTAINS(");
				retVal += (columnName + ";");
				retVal += (value[0] + "))");
				break;
			case BEGINS_WITH:
				retVal += ("BEGINSWITH(");
				retVal += (columnName + ";");
				retVal += (value[0] + ")");
				break;
			case ENDS_WITH:
				retVal += ("ENDSWITH(");
				retVal += (columnName + ";");
				retVal += (value[0] + ")");
				break;
			case IS_NULL:
				retVal += ("ISNA(");
				retVal += (columnName);
				retVal += (")");
				break;
			case IS_NOT_NULL:
				retVal += ("NOT(ISNA(");
				retVal += (columnName);
				retVal += ("))");
				break;
			// Covers the comparison operators; no space is added after the symbol, so EQUAL on col
			// with value 5 gives "col =5".
			default:
				retVal += (columnName + " " + toString());
				if (requiresValue) {
					retVal += (value[0]);
				}
				break;
		}
		return retVal;
	}
}
