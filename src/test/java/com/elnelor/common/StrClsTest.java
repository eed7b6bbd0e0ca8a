/*
 * Pure JVM tests of the StrCls string helpers: literal splitting with padding, editing and finding
 * pieces of separated lists, hex parsing and the encrypt and decrypt round trip.
 */
package com.elnelor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrClsTest {
    @Test
    public void splitTakesSeparatorsLiterallyAndPadsWithoutMergingTheTail() {
        // "(" would be an invalid regex, so the separator is taken literally, and a trailing
        // separator yields a trailing empty piece, which String.split would drop.
        assertArrayEquals(new String[] {"第2季", ""}, StrCls.splitString("第2季(", "("));
        assertArrayEquals(new String[] {"a", "", "b", ""}, StrCls.splitString("a||b|", "|"));
        // The count is a minimum: two pieces are padded to three with "", while four pieces with
        // count 2 stay four rather than merging the tail.
        assertArrayEquals(new String[] {"home", "首页", ""}, StrCls.splitString("home,首页", ",", 3));
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, StrCls.splitString("a,b,c,d", ",", 2));
    }

    @Test
    public void listParamsEditOnePieceAndFindNeedsText() {
        assertEquals("a|b|2", StrCls.setParam("a|b|1", "|", 2, "2"));
        // Index 3 of "x" is past its end, so empty pieces pad it: "x", "", "", "y" joined gives
        // "x|||y".
        assertEquals("x|||y", StrCls.setParam("x", "|", 3, "y"));
        // Every piece equal to "a" is removed, not only the first.
        assertEquals("b,c", StrCls.deleteParam("a,b,a,c", ",", "a"));
        assertTrue(StrCls.isExists("b", "a,b", ","));
        // Matching is by whole piece, so "ab" is not found in "a" and "b".
        assertFalse(StrCls.isExists("ab", "a,b", ","));
        assertFalse(StrCls.find("any title", ""));
        // Eight hex digits above Integer.MAX_VALUE wrap into the negative int 0xFFFF0000 instead
        // of failing.
        assertEquals(0xFFFF0000, StrCls.hexToInt("FF" + "FF0000"));
    }

    @Test
    public void encryptedFieldsReadBackOnlyWithTheirKey() {
        // The text is longer than sixteen bytes and holds commas, a pipe and multibyte characters,
        // all of which must survive the round trip.
        String text = "40,100,560,60|Hello, 你好！这是一段超过十六个字节的文字";
        String sealed = StrCls.EncryptString(text, "");
        assertTrue(StrCls.isHex(sealed));
        assertEquals(text, StrCls.DecryptString(sealed, ""));
        // A wrong key gives different text rather than the original.
        assertNotEquals(text, StrCls.DecryptString(StrCls.EncryptString(text, "k1"), "k2"));
        assertEquals("", StrCls.DecryptString("not hex", ""));
    }
}
