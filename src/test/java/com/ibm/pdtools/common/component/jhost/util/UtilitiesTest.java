/*
 * Fixes the expected inputs and outputs of the util package. It covers StringUtils quoting and
 * escaping, hex and code-page conversion, bidirectional text checks, elapsed-time formatting, and
 * how Result combines return codes and messages. It also covers small array, number and cast
 * helpers, two comparators, and PDSafeRunner's handling of failures. The tests use only fixed
 * values, except timeDifference, which starts from the current time.
 */
package com.ibm.pdtools.common.component.jhost.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.core.model.Result;
import com.ibm.pdtools.common.component.jhost.util.BidiCharsetUtils.Directionality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Text, encoding and data utilities, results, and the small helpers. */
class UtilitiesTest {

	@Test
	void escapers() {
		// The case escaper wraps the text in c'...' and doubles each quote, so it's becomes
		// c'it''s'. The reverse call undoes both steps.
		assertEquals("c'it''s'", StringUtils.getFormattedInputWithCaseEscaper("it's"));
		assertEquals("it's", StringUtils.getFormattedInputWithoutCaseEscaper("c'it''s'"));
		assertEquals("x'C1C2'", StringUtils.getFormattedInputWithHexEscaper("C1C2"));
		// "ABC.D" is not all hex digits, so the hex escaper gives null instead of x'...'.
		assertNull(StringUtils.getFormattedInputWithHexEscaper("ABC.D"));
		assertEquals("C1C2", StringUtils.getFormattedInputWithoutHexEscaper("x'C1C2'"));
		// Both the x'..' prefix form and the '..'x suffix form are accepted when unwrapping.
		assertEquals("C1C2", StringUtils.getFormattedInputWithoutHexEscaper("'C1C2'x"));
		// Expected: the text between the quotes is kept, and the character after the closing quote
		// is dropped.
		assertEquals("Ab", StringUtils.unescapeResourceForHost("'Ab'c"));
		assertEquals("p'99.9'", StringUtils.getFormattedInputWithPictureEscaper("99.9"));
		// A plain name gets single quotes, while a name already written in C'...' form is left as
		// it is.
		assertEquals("'ABC.DEF'", StringUtils.getFormattedEntryString("ABC.DEF"));
		assertEquals("C'abc'", StringUtils.getFormattedEntryString("C'abc'"));
		assertEquals("a\\.b\\*", StringUtils.escapeRegex("a.b*"));
		assertEquals(2, StringUtils.count("a.a.", "a."));
		// The filter pattern lets ? match one character and matches regardless of case, so "ab?d"
		// matches "ABCD".
		assertTrue("ABCD".matches(StringUtils.makeFilterRegExp("ab?d")));
	}

	@Test
	void hexAndCodePages() throws Exception {
		// convertToHex encodes with the named code page and writes two hex digits per byte, so
		// "AB" gives C1C2. parseHexString reverses this and accepts lower-case digits.
		assertEquals("C1C2", StringUtils.convertToHex("AB", "cp037"));
		assertEquals("AB", StringUtils.parseHexString("c1C2", "cp037"));
		// An odd number of digits, or a non-hex character, gives null rather than an exception.
		assertNull(StringUtils.parseHexString("C1C", "cp037"));
		assertNull(StringUtils.parseHexString("ZZ", "cp037"));
		assertEquals("x'C1'", StringUtils.getHexValue("A", "cp037"));
		assertEquals("0AFF", DataConversionUtils.getHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("C1", DataConversionUtils.getHexString("A", "cp037"));
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xF0 }, DataConversionUtils.getEBCDICData("C1F0"));
		// A byte that does not show as a printable character is shown as '.', so C1 00 C2 gives
		// "A.B".
		assertEquals("A.B", DataConversionUtils.hexToDisplayString("C100C2", "cp037"));

		// The code page name is the text before the colon, in lower case. null gives "".
		assertEquals("cp037", EncodingUtils.parseCodePage("CP037: US"));
		assertEquals("", EncodingUtils.parseCodePage(null));
		assertTrue(EncodingUtils.isValidCodePage("cp037"));
		assertFalse(EncodingUtils.isValidCodePage(""));
		// Both a name with illegal characters and a legal but unknown name give false rather than
		// throwing.
		assertFalse(EncodingUtils.isValidCodePage("no such page!"));
		assertFalse(EncodingUtils.isValidCodePage("x-no-such-page"));
	}

	@Test
	void bidi() {
		// Names are trimmed before the check, and an all-blank name throws
		// IllegalArgumentException.
		assertTrue(BidiCharsetUtils.isBidiCharsetName(" IBM424 "));
		assertTrue(BidiCharsetUtils.isBidiCharsetName("cp420"));
		assertFalse(BidiCharsetUtils.isBidiCharsetName("cp037"));
		assertThrows(IllegalArgumentException.class, () -> BidiCharsetUtils.isBidiCharsetName(" "));
		String hebrew = "\u05e9\u05dc\u05d5\u05dd";
		// Letters of only one direction give Left2Right or Right2Left, both directions give Mixed,
		// and digits alone give None. The emoji, a surrogate pair, does not count, so emoji plus
		// Hebrew is Right2Left.
		assertEquals(Directionality.Left2Right, BidiCharsetUtils.getTextDirectionality("abc"));
		assertEquals(Directionality.Right2Left, BidiCharsetUtils.getTextDirectionality(hebrew));
		assertEquals(Directionality.Mixed, BidiCharsetUtils.getTextDirectionality("abc " + hebrew));
		assertEquals(Directionality.None, BidiCharsetUtils.getTextDirectionality("123"));
		assertEquals(Directionality.Right2Left, BidiCharsetUtils.getTextDirectionality("\ud83d\ude00" + hebrew));
		assertTrue(BidiCharsetUtils.doesTextContainBidiCharacters("abc " + hebrew));
		assertFalse(BidiCharsetUtils.doesTextContainBidiCharacters("abc"));
	}

	@Test
	void timeDifference() {
		Calendar start = Calendar.getInstance();
		Calendar end = (Calendar) start.clone();
		assertEquals("0 milliseconds", TimeUtils.formatDifference(start, end));
		// ((26 * 60 + 3) * 60 + 4) * 1000 + 5 = 93784005 ms, which is 1 day, 2 hours, 3 minutes, 4
		// seconds and 5 ms.
		end.setTimeInMillis(start.getTimeInMillis() + ((((24 + 2) * 60 + 3) * 60 + 4) * 1000L) + 5);
		assertEquals("1 days, 2 hours, 3 minutes, 4 seconds, 5 milliseconds", TimeUtils.formatDifference(start, end));
		end.setTimeInMillis(start.getTimeInMillis() + 60000);
		// Units in between that are zero are left out, but milliseconds are shown even when 0, so
		// 60000 ms gives "1 minutes, 0 milliseconds".
		assertEquals("1 minutes, 0 milliseconds", TimeUtils.formatDifference(start, end));
		// A null start gives null.
		assertNull(TimeUtils.formatDifference(null, end));
	}

	@Test
	void resultReturnCodes() {
		Result<String> result = new Result<String>("out");
		result.setRC(Result.WARNING);
		// setRC keeps the worst code so far: WARNING followed by SUCCESS leaves WARNING.
		result.setRC(Result.SUCCESS);
		assertEquals(Result.WARNING, result.getRC());
		assertTrue(result.hasWarning() && !result.hasError());

		Result<String> sub = new Result<String>(-1);
		sub.add("sub message");
		result.add("own message");
		// A sub-result with rc -1 makes getRC report ERROR, while getResultRC still gives this
		// result's own WARNING. The combined messages put this result's messages before the
		// sub-result's, each ending in a newline.
		result.addSubResult(sub);
		assertEquals(Result.ERROR, result.getRC());
		assertEquals(Result.WARNING, result.getResultRC());
		assertEquals("own message\nsub message\n", result.getMessagesCombined().toString());

		// A Result built from a throwable is an error, and its messages begin with the throwable's
		// toString. A Result wrapping another Result with rc 12 is also an error.
		Result<String> failed = new Result<String>(new IllegalStateException("bad"));
		assertTrue(failed.hasError());
		assertTrue(failed.getMessagesCombined().toString().startsWith("java.lang.IllegalStateException: bad"));
		assertTrue(new Result<String>(new Result<String>(12)).hasError());
	}

	@Test
	void arraysNumbersAndCasts() {
		// slice takes from the start index up to, but not including, the end index: 1 to 3 of a,
		// b, c, d gives b, c.
		assertArrayEquals(new Object[] { "b", "c" }, ArrayUtils.slice(1, new Object[] { "a", "b", "c", "d" }, 3));
		assertArrayEquals(new Object[] { "a", "b", "c" }, ArrayUtils.concat(new Object[] { "a" }, new Object[] { "b", "c" }));
		assertEquals("a, null", ArrayUtils.join(new Object[] { "a", null }, ", ").toString());
		List<String> padded = new ArrayList<>();
		// padTo gives an iterable that can be walked twice, and each walk yields the list followed
		// by "x" up to 4 items.
		Iterable<String> paddedTo4 = ArrayUtils.padTo(Arrays.asList("a", "b", "c"), "x", 4);
		paddedTo4.forEach(padded::add);
		paddedTo4.forEach(padded::add);
		assertEquals(Arrays.asList("a", "b", "c", "x", "a", "b", "c", "x"), padded);
		assertEquals(Arrays.asList("a", "b"), ArrayUtils.filter(new Object[] { "a", null, "b" }, ArrayUtils.ArrayTester.EXCLUDE_NULL));
		assertEquals(1, ArrayUtils.findIndexOf("b", new String[] { "a", "b" }, -1));
		assertEquals("<a><b>", ArrayUtils.concatArrayList(new ArrayList<>(Arrays.asList("a", "b")), "<", ">").toString());

		// parseInt trims spaces. "-42" and "4.2" both give -1.
		assertEquals(42, NumberUtils.parseInt(" 42 "));
		assertEquals(-1, NumberUtils.parseInt("-42"));
		assertEquals(-1, NumberUtils.parseInt("4.2"));

		// cast and castIfInstanceOf return null, rather than throwing, when the value is not of
		// the class.
		assertNull(PDGenerics.cast("s", Integer.class));
		assertEquals("s", PDGenerics.cast("s", CharSequence.class));
		assertNull(PDGenerics.castIfInstanceOf(1, String.class));
	}

	@Test
	void comparators() {
		ByteComparator bytes = new ByteComparator();
		// A shorter prefix sorts first, and the expectation shows bytes compared as signed values,
		// so 0x80 sorts before 1.
		assertTrue(bytes.compare(new byte[] { 1 }, new byte[] { 1, 2 }) < 0);
		assertTrue(bytes.compare(new byte[] { (byte) 0x80 }, new byte[] { 1 }) < 0);
		ByteStringComparator names = new ByteStringComparator(HostType.ZOS);
		List<String> sorted = new ArrayList<>(Arrays.asList("1", "A.B", "AB", "A", "a"));
		sorted.sort(names);
		// The expected z/OS order puts lower case before upper case, a name before its longer
		// forms, '.' before a letter and digits after letters.
		assertEquals(Arrays.asList("a", "A", "A.B", "AB", "1"), sorted);
	}

	@Test
	void safeRunner() {
		// run swallows a RuntimeException, and wrap gives a Runnable that swallows even an Error.
		// call returns null when the callable throws; otherwise it returns the callable's value.
		PDSafeRunner.run(() -> {
			throw new IllegalStateException("swallowed");
		});
		PDSafeRunner.wrap(() -> {
			throw new Error("swallowed too");
		}).run();
		assertNull(PDSafeRunner.call(() -> {
			throw new Exception("logged");
		}));
		assertEquals(Integer.valueOf(5), PDSafeRunner.call(() -> 5));
	}
}
