/*
 * Text, number, bit, time, hex and checksum helpers with no state of their own besides one Random.
 * Most methods first turn null into "" through nz and then work on the result. The list helpers
 * build on splitString and combineArray, so pieces split on a separator join back into the same
 * text with that separator. EncryptString and DecryptString share xor, md5 and hex, and their key
 * stream depends only on the key text.
 */
package com.elnelor.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * String, number, bit and time helpers shared by the whole app. Every method is null-safe:
 * a null string counts as "". Separators are literal text, never regular expressions.
 */
public class StrCls {
	/**
	 * The seed xor uses when the key is empty, so an empty key still gives a key stream.
	 */
	static final String DEFAULT_KEY = "elnelor";
	/**
	 * One generator shared by every myRand call.
	 */
	static final Random random = new Random();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEquals(String s1, String s2) {
		return (s1 == null ? "" : s1).equals(s2 == null ? "" : s2);
	}

	/** 0 when equal ignoring case, as String.compareToIgnoreCase. */
	public static int compareCase(String s1, String s2) {
		return nz(s1).compareToIgnoreCase(nz(s2));
	}

	/**
	 * Only the first n characters of each side count: compareNCase("Hello", "HELP", 3) compares
	 * "Hel" with "HEL" and gives 0.
	 */
	public static int compareNCase(String s1, String s2, int n) {
		return compareCase(strCopy(s1, 0, n), strCopy(s2, 0, n));
	}

	/** True when sub is not empty and stands in s. */
	public static boolean find(String s, String sub) {
		return !isEmpty(s) && !isEmpty(sub) && s.contains(sub);
	}

	/**
	 * An empty sub is found at 0, while find gives false for it.
	 */
	public static int indexOf(String s, String sub) {
		return nz(s).indexOf(nz(sub));
	}

	/**
	 * Both sides are lower-cased with Locale.ROOT, so the result does not change with the device
	 * language.
	 */
	public static int indexOfCase(String s, String sub) {
		return nz(s).toLowerCase(Locale.ROOT).indexOf(nz(sub).toLowerCase(Locale.ROOT));
	}

	public static String replace(String s, String from, String to) {
		// An empty from leaves s unchanged; String.replace with "" would put to between every
		// character.
		if (isEmpty(from)) return nz(s);
		return nz(s).replace(from, nz(to));
	}

	public static String trim(String s) {
		return nz(s).trim();
	}

	public static String toLower(String s) {
		return nz(s).toLowerCase(Locale.ROOT);
	}

	/** count characters from start, cut to what the string holds. */
	public static String strCopy(String s, int start, int count) {
		s = nz(s);
		// strCopy("hello", 3, 10) gives "lo". A negative start counts from 0, and a start past the
		// end or a count of 0 or less gives "".
		if (start < 0) start = 0;
		if (start >= s.length() || count <= 0) return "";
		return s.substring(start, Math.min(s.length(), start + count));
	}

	/**
	 * Splits on sep as literal text: "a,,b" with "," gives ["a", "", "b"], "a," gives ["a", ""]
	 * and "" gives [""]. An empty sep gives the whole string as one piece.
	 */
	public static String[] splitString(String s, String sep) {
		List<String> list = new ArrayList<String>();
		s = nz(s);
		if (isEmpty(sep)) {
			list.add(s);
		} else {
			int start = 0, pos;
			while ((pos = s.indexOf(sep, start)) >= 0) {
				list.add(s.substring(start, pos));
				// Steps past the whole separator, so a separator of several characters is not
				// matched again inside itself.
				start = pos + sep.length();
			}
			// The text after the last separator is always added, so n separators give n + 1
			// pieces.
			list.add(s.substring(start));
		}
		return list.toArray(new String[0]);
	}

	/** As splitString(s, sep), padded with "" to at least n entries. */
	public static String[] splitString(String s, String sep, int n) {
		String[] parts = splitString(s, sep);
		if (parts.length >= n) return parts;
		String[] padded = new String[n];
		for (int i = 0; i < n; i++)
			padded[i] = i < parts.length ? parts[i] : "";
		return padded;
	}

	/** Clears list and fills it with the pieces of s; an empty s gives none. */
	public static int splitToList(String s, String sep, List<String> list) {
		list.clear();
		// Without this check an empty s would add one "" entry, because splitString("") gives
		// [""].
		if (isEmpty(s)) return 0;
		for (String part : splitString(s, sep))
			list.add(part);
		return list.size();
	}

	public static String combineArray(String[] arr, String sep) {
		return combineArray(arr, sep, arr == null ? 0 : arr.length);
	}

	/** Joins the first n entries. */
	public static String combineArray(String[] arr, String sep, int n) {
		StringBuilder sb = new StringBuilder();
		// Stops at n or at the array end, whichever comes first; null entries join as "".
		for (int i = 0; arr != null && i < n && i < arr.length; i++) {
			if (i > 0) sb.append(sep);
			sb.append(nz(arr[i]));
		}
		return sb.toString();
	}

	public static String combineList(List<String> list, String sep) {
		return combineList(list, sep, 0);
	}

	/** Joins the first n entries, or all of them when n is 0. */
	public static String combineList(List<String> list, String sep, int n) {
		if (list == null) return "";
		// An n above the list size also joins every entry.
		if (n <= 0 || n > list.size()) n = list.size();
		return combineArray(list.toArray(new String[0]), sep, n);
	}

	public static String getParam(String s, int index, String sep) {
		String[] parts = splitString(s, sep);
		// An index outside the pieces gives "".
		return index >= 0 && index < parts.length ? parts[index] : "";
	}

	public static String setParam(String s, String sep, int index, String value) {
		// Pads to index + 1 pieces so the target exists: setParam("a,b", ",", 3, "x") gives
		// "a,b,,x". The index must be 0 or more.
		String[] parts = splitString(s, sep, index + 1);
		parts[index] = nz(value);
		return combineArray(parts, sep);
	}

	public static String deleteParam(String s, String sep, String item) {
		List<String> list = new ArrayList<String>();
		splitToList(s, sep, list);
		// Every match is removed: deleteParam("a,b,a", ",", "a") gives "b".
		deleteItem(item, list);
		return combineList(list, sep);
	}

	public static boolean isExists(String item, List<String> list) {
		// A null item is looked up as "".
		return list != null && list.contains(nz(item));
	}

	public static boolean isExists(String item, String s, String sep) {
		// Compares whole pieces, so "ab" is not found in "abc,d" with ",".
		for (String part : splitString(s, sep))
			if (part.equals(nz(item))) return true;
		return false;
	}

	public static void deleteItem(String item, List<String> list) {
		while (list.remove(nz(item))) ;
	}

	/** Removes count entries from start and gives the entries left. */
	public static int deleteItem(List<String> list, int start, int count) {
		// Removes at the same index each time because later entries shift down: [a, b, c, d] with
		// start 1 and count 2 leaves [a, d] and returns 2.
		for (int i = 0; i < count && start >= 0 && start < list.size(); i++)
			list.remove(start);
		return list.size();
	}

	public static int strToInt(String s) {
		return strToInt(s, 0);
	}

	public static int strToInt(String s, int defaultValue) {
		try {
			// Trims first, so " 12 " gives 12; "1.5", "" or a number outside the int range gives
			// the default.
			return Integer.parseInt(trim(s));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float strToFloat(String s) {
		return strToFloat(s, 0);
	}

	public static float strToFloat(String s, float defaultValue) {
		try {
			return Float.parseFloat(trim(s));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean strToBool(String s) {
		s = trim(s);
		// "true" or "yes" in any case, or any text whose integer value is not 0, counts as true:
		// "2" gives true, "abc" and "" give false.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || strToInt(s) != 0;
	}

	public static String intToStr(int v) {
		return String.valueOf(v);
	}

	public static boolean intToBool(int v) {
		return v != 0;
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	public static String boolToStr(boolean b) {
		return b ? "1" : "0";
	}

	public static int getBit(int value, int index) {
		// getBit(6, 1) is (6 >> 1) & 1 = 1.
		return (value >> index) & 1;
	}

	public static boolean getBit2(int value, int index) {
		return getBit(value, index) == 1;
	}

	public static int setBit(int value, int index, int on) {
		// setBit(5, 1, 1) gives 7 and setBit(5, 0, 0) gives 4.
		return on != 0 ? value | (1 << index) : value & ~(1 << index);
	}

	public static int getByte(byte b) {
		// Masks the sign, so the byte -1 gives 255.
		return b & 0xFF;
	}

	public static boolean isHex(String s) {
		return !isEmpty(s) && s.matches("[0-9A-Fa-f]+");
	}

	/** "FF00FF00" gives the ARGB int 0xFF00FF00. */
	public static int hexToInt(String s) {
		try {
			// Parsed as a long, so 8-digit values above 0x7FFFFFFF still parse, and the cast keeps
			// the low 32 bits: "FFFFFFFF" gives -1. Text that is not hex, or that has a "0x"
			// prefix, gives 0.
			return (int) Long.parseLong(trim(s), 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whole rows needed for count items, size to a row. */
	public static int IntDiv(int count, int size) {
		// Rounds up: IntDiv(10, 3) is (10 + 2) / 3 = 4. A size of 0 or less gives 0.
		return size <= 0 ? 0 : (count + size - 1) / size;
	}

	/** A random number from min to max, both included. */
	public static int myRand(int min, int max) {
		// nextInt(max - min + 1) gives 0 to max - min, so myRand(1, 6) gives 1 to 6. A max at or
		// below min gives min.
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}

	/** Epoch seconds. */
	public static int time() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Milliseconds, for spans. */
	public static long getTickSecond() {
		return System.currentTimeMillis();
	}

	public static String timeToStr(int sec) {
		// The 1000L makes the product a long; as an int it would overflow for present-day epoch
		// seconds.
		return dateTimeToStr(new Date(sec * 1000L));
	}

	public static String dateTimeToStr(Date date) {
		return dateToStr(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String dateToStr(Date date, String format) {
		// A new SimpleDateFormat is made on each call because that class keeps parse state and
		// cannot be shared between threads.
		return new SimpleDateFormat(format, Locale.ROOT).format(date);
	}

	public static Date strToDate(String s, String format) {
		try {
			return new SimpleDateFormat(format, Locale.ROOT).parse(trim(s));
		} catch (ParseException e) {
			// Text that does not match the format gives the epoch, Date(0), not null.
			return new Date(0);
		}
	}

	/** 75 gives "01:15", 3725 gives "1:02:05". */
	public static String secToTimeStr(int sec) {
		if (sec >= 3600)
			return String.format(Locale.ROOT, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
		return String.format(Locale.ROOT, "%02d:%02d", sec / 60, sec % 60);
	}

	public static String connectUrl(String path, String file) {
		path = nz(path);
		file = nz(file);
		// Drops one slash from each side before joining: ("a/", "/b") gives "a/b", and two empty
		// parts give "/".
		if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
		if (file.startsWith("/")) file = file.substring(1);
		return path + "/" + file;
	}

	/** A short id of a text: the MD5 of its UTF-8 bytes, in lower-case hex. */
	public static String getStringId(String s) {
		// Always 32 hex characters, because MD5 gives 16 bytes.
		return hex(md5(nz(s).getBytes(StandardCharsets.UTF_8)), false);
	}

	/** The checksum that download names are encrypted with. */
	public static String SumString2(String s) {
		return getStringId(s);
	}

	public static String EncryptString(String s, String key) {
		return EncryptString(s, key, "");
	}

	/** UTF-8 bytes XOR a key stream of MD5 blocks, in upper-case hex. DecryptString reverses it. */
	public static String EncryptString(String s, String key, String sum) {
		// The key stream is built from key + sum, so to decrypt a text made with a sum, pass key +
		// sum as DecryptString's key. Each input byte gives two hex characters.
		return hex(xor(nz(s).getBytes(StandardCharsets.UTF_8), nz(key) + nz(sum)), true);
	}

	public static String DecryptString(String s, String key) {
		s = trim(s);
		// Odd-length or non-hex input gives ""; an empty string passes this check and decodes to
		// "".
		if (s.length() % 2 != 0 || (s.length() > 0 && !isHex(s))) return "";
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return new String(xor(data, nz(key)), StandardCharsets.UTF_8);
	}

	static byte[] xor(byte[] data, String key) {
		byte[] seed = (isEmpty(key) ? DEFAULT_KEY : key).getBytes(StandardCharsets.UTF_8);
		byte[] block = md5(seed);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Every 16 bytes the block is replaced by its own MD5: bytes 0 to 15 use md5(seed),
			// bytes 16 to 31 use md5(md5(seed)), and so on. XOR with the same stream a second time
			// gives back the input.
			if (i > 0 && i % block.length == 0) block = md5(block);
			out[i] = (byte) (data[i] ^ block[i % block.length]);
		}
		return out;
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			// getInstance declares a checked exception; it is rethrown unchecked so callers need
			// not handle it.
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] data, boolean upper) {
		StringBuilder sb = new StringBuilder();
		// %02X on a byte prints its unsigned value in two digits, so the byte -1 gives "FF", or
		// "ff" in lower case.
		for (byte b : data) sb.append(String.format(upper ? "%02X" : "%02x", b));
		return sb.toString();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
