/*
 * Exercises the text-backed stores under Robolectric, each test working in its own temporary
 * folder set as the app path: encrypted and list caches in CacheDB, big values split across
 * CacheTable entries, ConfigFile open and save results, a KVCode default, and a FileDB table whose
 * encrypted column is held decrypted in memory and stays sealed on disk after inserts.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text tables, caches and config files the data rests on. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * path("") gives the folder with a trailing slash, the form AppPath needs.
     */
    String path(String name) {
        return dir.getRoot() + "/" + name;
    }

    @Before
    public void appFolder() {
        anUtils.AppPath = path("");
    }

    @Test
    public void cachedFilesKeepTheirLinesListsAndBigValues() {
        // The file is sealed with its own name as key, which is what loadEncFile must use to give
        // back "hello".
        FileCls.writeTextFile(path("enc.txt"), StrCls.EncryptString("hello", "enc.txt") + "\r\n");
        assertEquals("hello", CacheDB.loadEncFile("enc.txt").get(0));
        assertEquals("hello", CacheDB.loadEncFile("enc.txt").get(0));   // read again, not decrypted twice

        CacheDB.writeIniList("lists.txt", "Marks", Arrays.asList("a", "b"));   // a section not there yet
        // The list is read back both through the cache and straight from the file, proving the
        // write reached disk.
        assertEquals(Arrays.asList("a", "b"), CacheDB.readIniList("lists.txt", "Marks"));
        List<String> saved = new ArrayList<>();
        FileCls.LoadIniSection(path("lists.txt"), "Marks", saved);
        assertEquals(Arrays.asList("a", "b"), saved);

        CacheTable table = new CacheTable();
        // The first entry's value "x=1, " loses its outer spaces to "x=1," and is joined with "y"
        // to give "x=1,y"; the line with no "=" contributes nothing.
        table.setBigValList(Arrays.asList("BigValMemo-0 = x=1, ", "BigValMemo-1 = y", "broken"));
        assertEquals("x=1,y", table.getBigVal("BigValMemo-2"));
    }

    @Test
    public void configValuesAreFoundAndAFailedSaveSaysSo() {
        FileCls.writeTextFile(path("db.ini"), "[A]\r\na = 1\r\n[B]\r\nx = 1\r\ny = 2\r\n");
        ConfigFile config = new ConfigFile();
        assertTrue(config.open(path("db.ini")));
        // Keys are found by position in the section: index 1 of B is y, whose value is "2".
        assertEquals("2", config.GetString("B", 1));
        assertTrue(config.save());
        // The failed open leaves no file to save to, so the later save must report false rather
        // than throw.
        assertFalse(config.open(path("missing/db.ini")));
        config.SetString("A", "a", "2");
        assertFalse(config.save());

        KVCode kv = new KVCode();
        // An unset key returns the given default exactly, hence the zero tolerance.
        assertEquals(3.0f, kv.getFloat("waitTime", 3.0f), 0);
    }

    @Test
    public void fileTablesKeepTheirCursorEncryptionAndUnsetFields() {
        // FieldEnc 0,1 marks only the second field, Meaning, as sealed in the file.
        FileCls.writeTextFile(path("words.ini"), "[Word]\r\nFields = Name,Meaning\r\nFieldEnc = 0,1\r\n"
                + "0 = apple|" + StrCls.EncryptString("苹果", "") + "\r\n1 = pear|" + StrCls.EncryptString("梨", "") + "\r\n");
        FileDB db = new FileDB();
        assertTrue(db.OpenDatabase(path("words.ini")));
        FileTable words = db.getTable("Word");
        assertTrue(words.Query("Meaning", "梨"));   // records are held decrypted
        // A successful query moves the cursor to the matching record, here index 1.
        assertEquals(1, words.RecIndex);

        words.Fetch(0);
        words.SetField("Name", "APPLE");
        words.Update();   // committed: the cursor stays on its record
        assertEquals("APPLE", words.GetField("Name"));
        words.SetField("Meaning", StrCls.EncryptString("桃", ""));
        // Insert returns the new record's index, the old count of two; the meaning is handed in
        // already sealed.
        assertEquals(2, words.Insert());   // the new record's index; its name is unset
        assertFalse(words.Query("Name", "kiwi"));

        String file = FileCls.loadTextFile(path("words.ini"));
        // The encryption flags are written back, and the new meaning appears only sealed.
        assertTrue(file.contains("FieldEnc = 0,1") && !file.contains("桃"));
        FileDB reopened = new FileDB();
        reopened.OpenDatabase(path("words.ini"));
        assertEquals(2, reopened.getTable("Word").FieldCount);
        // After reopening, the table still has two fields and the inserted meaning reads back as
        // 桃.
        assertTrue(reopened.getTable("Word").Query("Meaning", "桃"));
    }
}
