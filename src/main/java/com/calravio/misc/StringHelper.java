/*
 * Static string helpers covering null-safe comparison, splitting class names into package and
 * simple name, tokenizing with an optional bracket-aware split, key=value parsing, template
 * filling, substitution, counting and ASCII character-class checks. Several methods are built on
 * others: parseForProperyValuePairs, remove and substitute all split with parse, and most guards
 * go through exists. The only fields are constant character sets, so there is no shared mutable
 * state and no call order to keep. Empty or null input is mostly answered with "", an empty list,
 * null, 0 or false rather than an exception.
 */
package com.calravio.misc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StringHelper {

	/**
	 * Character sets looked up by isNumeric, isAlpha and hasLeadingVowel; they hold ASCII only, so
	 * accented letters and non-ASCII digits match none of them.
	 */
	private static final String DIGITS = "0123456789";

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final String VOWELS = "aeiouAEIOU";

	/**
	 * A string of spaces still counts as existing; only null or length zero fail.
	 */
	public static boolean exists(String pIn) {
		return (pIn != null) && (pIn.length() > 0);
	}

	public static boolean equals(String pIn1, String pIn2) {
		// The identity check also covers both arguments being null, so the null test below only
		// sees one-sided nulls.
		if (pIn1 == pIn2) {
			return true;
		} else if ((pIn1 == null) || (pIn2 == null)) {
			return false;
		}

		return pIn1.equals(pIn2);
	}

	public static boolean equals(Integer pIn1, Integer pIn2) {
		if (pIn1 == pIn2) {
			return true;
		}

		if ((pIn1 == null) || (pIn2 == null)) {
			return false;
		}

		// Compares unboxed values, because == on two Integer objects compares references and would
		// treat equal numbers held in separate objects as different.
		return pIn1.intValue() == pIn2.intValue();
	}

	public static String getPackageFor(Object pObject) {
		if (pObject == null) {
			return "";
		}
		// For a nested class the runtime name uses '$', so "a.b.Outer$Inner" yields package "a.b".
		return getPackageFor(pObject.getClass().getName());
	}

	public static String getPackageFor(String pClassname) {

		if (!exists(pClassname)) {
			return "";
		}

		// Takes everything before the last dot: "a.b.C" gives "a.b", while a name with no dot
		// gives "".
		int packageNameEnd = pClassname.lastIndexOf(".");
		if (packageNameEnd < 0) {
			return "";
		}

		return pClassname.substring(0, packageNameEnd);
	}

	public static String getClassNameFor(Object pObject) {
		if (pObject == null) {
			return "";
		}
		return getClassNameFor(pObject.getClass());
	}

	public static String getClassNameFor(Class pClass) {
		if (pClass == null) {
			return "";
		}

		return getClassNameFor(pClass.getName());
	}

	public static String getClassNameFor(String pClassname) {

		if (!exists(pClassname)) {
			return "";
		}

		// lastIndexOf returns -1 when there is no dot, so adding 1 gives 0 and the whole name is
		// kept; "a.b.C" gives 3 + 1 = 4 and returns "C".
		int packageNameEnd = pClassname.lastIndexOf(".") + 1;
		if (packageNameEnd <= 0) {
			packageNameEnd = 0;
		}

		return pClassname.substring(packageNameEnd);
	}

	//
	// splits the input into alternating runs of digits and non-digits,
	// e.g. "32ale" returns "32" and "ale".
	// pMustStartWithNumber==true : input not starting with a digit returns
	// an empty list
	//
	public static List parseNumbers(String pInString,
			boolean pMustStartWithNumber) {

		// A Vector is returned, and it is empty for null or empty input.
		List result = new Vector();

		if (!exists(pInString)) {
			return result;
		}

		if (pMustStartWithNumber) {
			if ((pInString.charAt(0) < '0') || (pInString.charAt(0) > '9')) {
				return result;
			}
		}

		int startPos = 0;

		int length = 0;

		boolean lookingForNumber = true;

		for (int i = 0; i < pInString.length();) {

			char chr = pInString.charAt(i);

			boolean isNumber = ((chr >= '0') && (chr <= '9'));

			// A run ends when the character class flips; the length test skips the empty run
			// created when the input starts with a non-digit, since lookingForNumber starts true.
			// Trace for "32ale": '3' and '2' grow length to 2, then 'a' flips, "32" is added, and
			// the tail "ale" is added after the loop.
			if (lookingForNumber != isNumber) {

				// Only ASCII digits count, so "-5" splits into "-" and "5", and "1.5" into "1",
				// "." and "5".
				lookingForNumber = isNumber;

				if (length > 0) {
					result.add(pInString.substring(startPos, startPos + length));
				}

				startPos = i;

				length = 0;
			}

			i++;

			length++;
		}

		// The last run is never closed by a flip, so it is added here.
		if (length > 0) {
			result.add(pInString.substring(startPos));
		}

		return result;
	}

	public static List parse(String pInString, String pToken) {

		// Splits on every literal occurrence and always appends the tail, so n tokens give n + 1
		// pieces, empty ones included: "a,,b" gives "a", "", "b", and ",a" gives "", "a".
		List result = new Vector();

		if (exists(pInString) && exists(pToken)) {
			int endingpos = 0, beginningPos = 0;

			// indexOf returns -1 when no more tokens are found, which ends the loop; any hit is at
			// or after beginningPos.
			while ((endingpos = pInString.indexOf(pToken, beginningPos)) >= beginningPos) {

				result.add(pInString.substring(beginningPos, endingpos));

				beginningPos = endingpos + pToken.length();
			}

			result.add(pInString.substring(beginningPos));
		}

		return result;
	}

	//
	// splits on the token, but a token that follows an exclude begin
	// without a matching exclude end does not split
	//
	public static List parse(String pInString, String pToken,
			String pExcludeBegin, String pExcludeEnd) {

		// beginningPos marks the start of the pending segment, while searchStart moves past every
		// token, including skipped ones.
		List result = new Vector();

		if (exists(pInString) && exists(pToken)) {
			int endingpos = 0, beginningPos = 0;
			int searchStart = 0;

			while ((endingpos = pInString.indexOf(pToken, searchStart)) >= beginningPos) {

				String nextInclude = pInString.substring(beginningPos,
						endingpos);

				// Only the last opening marker in the pending text is checked for a later closing
				// marker, so nesting depth is not tracked.
				int excludeBeginIndex = nextInclude.lastIndexOf(pExcludeBegin);
				boolean exclude = (excludeBeginIndex >= 0);
				if (exclude) {
					int excludeEndIndex = nextInclude.indexOf(pExcludeEnd,
							excludeBeginIndex);
					if (excludeEndIndex >= 0) {
						exclude = false;
					}
				}
				// A skipped token leaves beginningPos unchanged, so the next segment grows across
				// it. Trace for "first.second(yikes.com,yokes.com).third": "first" is added;
				// "second(yikes" and "second(yikes.com,yokes" have an unclosed "(" and are
				// skipped; "second(yikes.com,yokes.com)" has its ")" and is added; "third" is
				// added after the loop.
				if (!exclude) {
					result.add(nextInclude);
					beginningPos = endingpos + pToken.length();
				}
				searchStart = endingpos + pToken.length();

			}

			// The tail is added even when it still holds an unclosed marker.
			result.add(pInString.substring(beginningPos));
		}

		return result;
	}

	public static void main(String args[]) {

		// Sample run of the bracket-aware split; the second input shows dots inside the
		// parentheses kept within one segment.
		String s = "first.second(yikes,yokes).third";

		List r = parse(s, ".", "(", ")");

		System.out.println(BeanDisplayer.print(r));

		s = "first.second(yikes.com,yokes.com).third";

		r = parse(s, ".", "(", ")");

		System.out.println(BeanDisplayer.print(r));

	}

	public static String toStringProperty(List pList, String pProperty,
			String pToken) {
		if (!CollectionHelper.exists(pList) || !exists(pToken)) {
			return "";
		}

		StringBuffer buf = new StringBuffer();

		// Items are joined with pToken between them; when pProperty is given, the result of
		// ReflectionHelper.getProperty is printed instead of the item.
		for (int i = 0; i < pList.size(); i++) {
			if (i > 0) {
				buf.append(pToken);
			}
			Object value = pList.get(i);
			if (exists(pProperty)) {
				value = ReflectionHelper.getProperty(value, pProperty);
			}
			// String concatenation turns a null value into the text "null".
			buf.append("" + value);
		}

		return buf.toString();
	}

	//
	// parse a string like "a=b,c=d=e=f" into a hashtable
	// with "a" as the key and "b" for value, and "c" as key
	// and "d=e=f" for value.
	//
	public static Hashtable parseForProperyValuePairs(String pInString) {
		// Passing null markers selects the plain split on both "," and "=".
		return parseForProperyValuePairs(pInString, null, null);
	}

	public static Hashtable parseForProperyValuePairs(String pInString,
			String pBeginExclude, String pEndExclude) {

		Hashtable result = new Hashtable();

		List propertyPairs = null;
		// Markers are used only when both are non-null; then a comma or equals sign after an
		// unclosed marker does not split.
		if ((pBeginExclude != null) && (pEndExclude != null)) {
			propertyPairs = parse(pInString, ",", pBeginExclude, pEndExclude);
		} else {
			propertyPairs = parse(pInString, ",");
		}
		if (!CollectionHelper.exists(propertyPairs)) {
			return result;
		}

		for (int i = 0; i < propertyPairs.size(); i++) {

			String propertyPair = (String) propertyPairs.get(i);

			List property = null;
			if ((pBeginExclude != null) && (pEndExclude != null)) {
				property = parse(propertyPair, "=", pBeginExclude, pEndExclude);
			} else {
				property = parse(propertyPair, "=");
			}

			if (!CollectionHelper.exists(property)) {
				continue;
			}

			// The first piece is the key. A pair with no "=" gets the value "", and a repeated key
			// keeps the last value, since put replaces it.
			String name = (String) property.get(0);

			StringBuffer value = new StringBuffer();

			// Pieces after the key are rejoined with "=", so "c=d=e=f" gives key "c" and value
			// "d=e=f".
			for (int j = 1; j < property.size(); j++) {
				if (j != 1) {
					value.append("=");
				}
				value.append(property.get(j).toString());
			}

			result.put(name, value.toString());
		}

		return result;
	}

	public static void concatenate(StringBuffer pBuf, List pValues,
			String pDivider) {

		if ((pBuf == null) || (pValues == null)) {
			return;
		}

		for (int i = 0; i < pValues.size(); i++) {

			// A null divider means no separator; a null list element is appended as "null".
			if ((pDivider != null) && (i > 0)) {
				pBuf.append(pDivider);
			}

			pBuf.append("" + pValues.get(i));
		}
	}

	public static String concatenate(List pValues, String pDivider) {
		StringBuffer buf = new StringBuffer();
		// A null list leaves the buffer empty, so "" is returned.
		concatenate(buf, pValues, pDivider);
		return buf.toString();
	}

	public static boolean getBoolean(String pIn) {
		return (getBoolean(pIn, false));
	}

	public static boolean getBoolean(String pIn, boolean pDefault) {

		if (pIn == null) {
			return pDefault;
		}

		// Upper-casing makes the match case-insensitive, so "yes", "Yes" and "YES" are treated
		// alike.
		pIn = pIn.toUpperCase();

		// The default decides which words are checked: with true, anything except N, FALSE, OFF or
		// NO is true; with false, only Y, TRUE, ON or YES is true. So "maybe" always returns the
		// default.
		if (pDefault) {
			return !pIn.equals("N") && !pIn.equals("FALSE")
					&& !pIn.equals("OFF") && !pIn.equals("NO");
		} else {
			return pIn.equals("Y") || pIn.equals("TRUE") || pIn.equals("ON")
					|| pIn.equals("YES");
		}
	}

	public static String getBooleanYN(boolean pIn) {
		if (pIn) {
			return "Y";
		} else {
			return "N";
		}
	}

	public static int getInt(String pIn) {
		Integer integer = getInteger(pIn);
		// Unparseable input and "0" both give 0, so callers cannot tell them apart.
		if (integer == null) {
			return 0;
		}
		return integer.intValue();
	}

	//
	// interpretive and quiet - "89" returns 89 while "1a" returns 1
	//
	public static Integer getInteger(String pIn) {

		int i = 0;

		try {
			if (!exists(pIn)) {
				return null;
			}

			// Stops at the first non-digit and parses the prefix: "1a" gives 1 and "5-" gives 5. A
			// leading '-' is let through, so "-5" gives -5; a leading '+' or space gives null.
			for (i = 0; i < pIn.length(); i++) {
				char chr = pIn.charAt(i);
				if ((chr < '0') || (chr > '9')) {
					if (i != 0) {
						return new Integer(pIn.substring(0, i));
					} else {
						if (chr != '-') {
							return null;
						}
					}
				}
			}
			// The loop found no stray character, so the whole string is parsed.
			return new Integer(pIn);

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Original input: >" + pIn + "<");
		}
		return null;
	}

	public static int indexOf(String pIn, char pChr) {
		if (pIn == null) {
			return -1;
		}

		for (int i = 0; i < pIn.length(); i++) {
			// A null string gives -1, which lets removeUnwantedCharacters pass a null set.
			if (pIn.charAt(i) == pChr) {
				return i;
			}
		}

		return -1;
	}

	public static boolean isUppercase(char pIn) {
		if (pIn < 'A') {
			return false;
		}

		// Only ASCII 'A' to 'Z' count as uppercase.
		return (pIn <= 'Z');
	}

	public static String makeDisplayable(String pIn) {

		if (!exists(pIn)) {
			return "";
		}

		StringBuffer buf = new StringBuffer();

		// break before uppercase as long as uppercase following is not
		// uppercase

		buf.append(pIn.substring(0, 1).toUpperCase());

		int startIndex = 1;
		// Starting with prevIsCapital true treats the forced capital at index 0 as a capital.
		boolean prevIsCapital = true;

		for (int i = 1; i < pIn.length(); i++) {

			if (isUppercase(pIn.charAt(i))) {

				int nextIndex = i + 1;

				// Breaks before a capital that follows a lower-case letter, or before the last
				// capital of a run when a lower-case letter comes next. Traces: "firstName" gives
				// "First Name", "parseXMLData" gives "Parse XML Data", and "aBc" gives "A Bc".
				if (!prevIsCapital
						|| // 1st rule
						(prevIsCapital && (nextIndex < pIn.length()) // 2nd rule
								&&
								// rule (next character is not uppercase)
								!isUppercase(pIn.charAt(nextIndex)))) {

					// not consecutive capitals
					// do a substring and reset the startIndex
					buf.append(pIn.substring(startIndex, i));

					buf.append(" ");

					startIndex = i;
				}

				prevIsCapital = true;
			} else {
				prevIsCapital = false;
			}
		}

		// add the remaining characters
		if (startIndex < pIn.length()) {
			buf.append(pIn.substring(startIndex));
		}

		return buf.toString();
	}

	public static String concat(String pIn[]) {
		return concat(pIn, null);
	}

	public static String concat(String pIn[], String pDivider) {

		if (pIn == null) {
			return "";
		}

		StringBuffer buf = new StringBuffer();

		concat(buf, pIn, pDivider);

		return buf.toString();
	}

	public static void concat(StringBuffer pBuf, String pIn[], String pDivider) {

		if ((pBuf == null) || (pIn == null)) {
			return;
		}

		for (int i = 0; i < pIn.length; i++) {

			// A null divider means no separator; a null element is appended as "null".
			if ((i > 0) && (pDivider != null)) {
				pBuf.append(pDivider);
			}

			pBuf.append(pIn[i]);
		}
	}

	public static String insertPattern(String pIn, String pPattern,
			String pAddition) {

		if (!exists(pIn) || !exists(pPattern) || !exists(pAddition)) {
			return pIn;
		}

		String searchSegment = pIn;

		// Works from the last match back toward the start, so indexes found earlier in
		// searchSegment stay valid after text is inserted after them. Trace for "a.b.c" with "."
		// and "X": first "a.bX.c", then "aX.bX.c".
		for (int i; (i = searchSegment.lastIndexOf(pPattern)) >= 0;) {

			StringBuffer temp = new StringBuffer();

			// An empty segment ends the loop once a match at index 0 has been handled.
			searchSegment = "";

			if (i > 0) {
				searchSegment = pIn.substring(0, i);
				temp.append(searchSegment);
			}

			temp.append(pAddition);

			temp.append(pIn.substring(i));

			pIn = temp.toString();
		}

		return pIn;
	}

	// removes the pattern from the input
	public static String remove(String pIn, String pPattern) {

		// Input without the pattern, or with an empty argument, comes back unchanged, even when it
		// is null.
		if ((!exists(pIn)) || (!exists(pPattern))
				|| (pIn.indexOf(pPattern) < 0)) {
			return pIn;
		}

		boolean removeFirst = false;

		// a leading pattern splits off an empty first segment, dropped below
		if (pIn.startsWith(pPattern)) {
			removeFirst = true;
		}

		// Segments are joined with no divider, so "a-b-c" with "-" gives "abc".
		List segments = parse(pIn, pPattern);

		if (removeFirst) {
			segments.remove(0);
		}

		StringBuffer result = new StringBuffer();

		concatenate(result, segments, null);

		return result.toString();
	}

	// replaces each **key** tag with its value from tags; unknown keys
	// become empty
	public static String parseTemplateString(String template, Hashtable tags) {

		int beginTag = template.indexOf("**");
		int endTag = -1;

		// With beginTag at -1 this test still passes, but the loop condition below stops on
		// beginTag.
		if (template.length() >= (beginTag + 2)) {
			endTag = template.indexOf("**", beginTag + 2);
		}

		while ((beginTag != -1) && (endTag != -1)) {

			String key = template.substring(beginTag + 2, endTag);
			String value = "";

			if (tags.containsKey(key)) {
				value = tags.get(key).toString();

			}

			// Trace: for "Hi **name**!" with name=Bo, the key "name" is read between index 5 and
			// 9, giving "Hi Bo!".
			template = template.substring(0, beginTag) + value
					+ template.substring(endTag + 2);

			// The search resumes after the inserted value, so "**" inside a value is not expanded
			// again. An unmatched "**" is left as it is.
			beginTag = template.indexOf("**", beginTag + value.length());

			if (template.length() >= (beginTag + 2)) {
				endTag = template.indexOf("**", beginTag + 2);
			} else {
				endTag = -1;
			}
		}

		return template;
	}

	//
	// remove characters OR allow characters that aren't within a set
	//
	public static StringBuffer removeUnwantedCharacters(String pIn,
			String pCharacterSet, boolean pCharactersInSetAreWanted) {

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < pIn.length(); i++) {
			char chr = pIn.charAt(i);

			boolean charInSet = indexOf(pCharacterSet, chr) >= 0;

			// XOR chooses the mode: with wanted true, set members are kept, so "a1b2" with a digit
			// set gives "12"; with false they are dropped, giving "ab".
			boolean removeChar = charInSet ^ pCharactersInSetAreWanted;

			if (!removeChar) {
				result.append(chr);
			}
		}
		return result;
	}

	//
	// substitutes one string for another
	//
	public static String substitute(String pIn, String pPattern,
			String pSubstitute) {

		// Unlike remove, rejected input gives "" rather than the input itself.
		if (!exists(pIn) || !exists(pPattern) || pSubstitute == null) {
			return "";
		}

		List pieces = parse(pIn, pPattern);

		if (!CollectionHelper.exists(pieces)) {
			return pIn;
		}

		StringBuffer buf = new StringBuffer(pieces.get(0).toString());

		// The pieces are rejoined with the substitute where each pattern stood: "a.b" with "." and
		// "-" gives "a-b".
		for (int i = 1; i < pieces.size(); i++) {
			buf.append(pSubstitute);
			buf.append(pieces.get(i).toString());
		}

		return buf.toString();
	}

	//
	// ie. "divements" and "zz" returns 0
	// "divements" and "d" returns 1;
	// "divements" and "e" return 2;
	//
	public static int countPattern(String pIn, String pPattern) {

		if (!exists(pIn) || !exists(pPattern)) {
			return 0;
		}

		int count = 0;
		int pos = -1;

		do {

			// Advancing by only one character counts overlapping matches: "aaa" with "aa" finds 0
			// and 1, giving 2.
			pos++;

			pos = pIn.indexOf(pPattern, pos);

			if (pos >= 0) {
				count++;
			}

		} while (pos >= 0);

		return count;
	}

	//
	// pAllowedChars is in the format: "abcdefghijklmno"
	//
	public static boolean hasAllowedCharacters(String text,
			String pAllowedChars) {

		if ((pAllowedChars == null) || (text == null)) {
			return false;
		}

		// Empty text has no characters to reject, so it returns true.
		for (int i = 0; i < text.length(); i++) {
			char chr = text.charAt(i);

			if (pAllowedChars.indexOf(chr) < 0) {
				return false;
			}
		}

		return true;
	}

	//
	// Determines if a string starts with a vowel (aeiou uppercase and
	// lowercase).
	//
	// Should be used to determine if its "a" or "an"
	//
	public static boolean hasLeadingVowel(String str) {

		// The string exists and the first character is any of: "aeiouAEIOU"
		return exists(str) && (VOWELS.indexOf(str.charAt(0)) > -1);
	}

	//
	// ie. "abc" becomes "Abc"
	//
	public static String capitalizeFirstChar(String pIn) {

		if (!exists(pIn)) {
			return "";
		}

		// Only the first character changes, so "abc" gives "Abc" and "aBC" gives "ABC".
		StringBuffer buf = new StringBuffer(pIn.substring(0, 1).toUpperCase());

		if (pIn.length() > 1) {
			buf.append(pIn.substring(1));
		}

		return buf.toString();
	}

	public static boolean isDigit(String s) {
		if (isEmpty(s)) {
			return false;
		}

		boolean b = true;

		for (int i = 0; i < s.length(); i++) {
			// ASCII digits only, so "-1" is false even though getInteger accepts it.
			if (!isNumeric(s.charAt(i))) {
				b = false;
				break;
			}
		}

		return b;
	}

	public static boolean isEmpty(String s) {
		if ((s == null) || (s.length() == 0) || s.equals("")) {
			return true;
		}

		return false;
	}

	public static boolean isLetter(String s) {
		if (isEmpty(s)) {
			return false;
		}

		boolean b = true;

		for (int i = 0; i < s.length(); i++) {
			if (!isAlpha(s.charAt(i))) {
				b = false;
				break;
			}
		}

		return b;
	}

	public static boolean isLetterOrDigit(String s) {
		if (isEmpty(s)) {
			return false;
		}

		boolean b = true;

		for (int i = 0; i < s.length(); i++) {
			if (!isAlphaOrNumeric(s.charAt(i))) {
				b = false;
				break;
			}
		}

		return b;
	}

	public static String replace(String inStr, String src, String dst) {
		StringBuffer result = new StringBuffer("");

		if ((inStr == null) || inStr.equals("")) {
			return inStr;
		}

		int begin = 0;
		// Each match appends the text before it plus dst, then drops the consumed prefix, so begin
		// stays 0. Trace: "a.b.c" with "." and "/" gives "a/b/c".
		int end = inStr.indexOf(src);

		while (end != -1) {
			result.append(inStr.substring(begin, end));
			result.append(dst);

			inStr = inStr.substring(end + src.length(), inStr.length());

			end = inStr.indexOf(src);
		}

		result.append(inStr);

		return result.toString();
	}

	public static String replace(String inStr, HashMap map) {
		String src, dst;
		String result = inStr;

		// Entries are applied one after another to the running result, in HashMap iteration order,
		// so a later key can match text inserted by an earlier value.
		Iterator iter = map.keySet().iterator();

		while (iter.hasNext()) {
			src = iter.next().toString();
			dst = (String) map.get(src);

			// A null value removes the key text.
			if (dst == null) {
				dst = "";
			}

			result = StringHelper.replace(result, src, dst);
		}

		return result;
	}

	private static boolean isAlpha(char c) {
		if (isEmpty(String.valueOf(c))) {
			return false;
		}

		// Membership is tested by searching the constant set for the one-character string.
		return (LETTERS.indexOf(String.valueOf(c)) != -1);
	}

	private static boolean isAlphaOrNumeric(char c) {
		return isAlpha(c) || isNumeric(c);
	}

	private static boolean isNumeric(char c) {
		if (isEmpty(String.valueOf(c))) {
			return false;
		}

		return (DIGITS.indexOf(String.valueOf(c)) != -1);
	}
}
