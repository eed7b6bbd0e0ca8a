/*
 * Looks up section and key values in INI-style text files, with layered fallbacks. current chooses
 * a lookup chain once per call. When AppData has an app path it delegates to AppData's main
 * config. Otherwise it resolves a root file, decides whether every lookup is limited to
 * main_book.txt, and returns a lookup that tries root, app config and main_book.txt before the
 * packaged raw resource. read caches each file's lines per instance, and value scans those lines
 * for one section.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.Context;

import com.elnelor.ai.AppData;
import com.elnelor.ulovebb.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccelerationConfigFiles {
    interface Values { String get(String section, String key, String def); }

    private final Context context;
    /**
     * Lines are kept per file name for the life of this instance, so later edits to a file are not
     * seen. A read that fails is cached as an empty list.
     */
    private final Map<String, List<String>> cache = new HashMap<>();
    private List<String> defaults;

    AccelerationConfigFiles(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new instance, so every call rereads the files.
     */
    static Values current(Context context) {
        AccelerationConfigFiles files = new AccelerationConfigFiles(context);
        if (!AppData.appPath.isEmpty()) {
            boolean review = AppData.isReviewTime();
            // The review check is taken once, here. When it is true, getMainConfig gets the
            // caller's default; otherwise it gets the packaged value.
            return (section, key, def) -> AppData.getMainConfig(
                section, key, review ? def : files.packaged(section, key, def)
            );
        }
        // Only with test on can cache.ini supply the root file; an empty result falls back to
        // main_book.txt.
        boolean test = bool(files.read("cache.ini", "System", "test", "0"));
        String rootFile = test
            ? files.read("cache.ini", "System", "rootFile", "")
            : "";
        if (rootFile.isEmpty()) {
            rootFile = files.read("main_book.txt", "Root", "rootFile", "");
        }
        // With multiple languages, "root.txt" becomes "root_chinese.txt" when the locale language
        // is zh, and "root_english.txt" otherwise. Every ".txt" in the name is replaced.
        if (AppData.multLang) {
            rootFile = rootFile.replace(".txt", "_"
                + ("zh".equals(Locale.getDefault().getLanguage()) ? "chinese" : "english")
                + ".txt");
        }
        String rootName = rootFile;
        // Limiting applies only when test is off, the main_book review flag is on (default "1"),
        // the MannualOpen value is not "ulove" in any case, and either the root file's Review flag
        // is on or codeVer exceeds newVer.
        boolean behind = !test
            && bool(files.read("main_book.txt", "AppInfo", "review", "1"))
            && !"ulove".equalsIgnoreCase(files.read("MannualOpen.ini", "MannualOpen", "MannualOpen", ""))
            && (bool(files.read(rootName, "Update", "Review", "1"))
            || AppData.codeVer > number(files.read(rootName, "Update", "newVer", "0")));
        String appFile = files.read(rootName, "AppInfo", "AppConfig", "main_book.txt");
        return (section, key, def) -> {
            if (behind) return files.read("main_book.txt", section, key, def);
            // The first non-empty value wins, and "none" means an explicit empty value. For
            // example, key=none in the root file returns "" without checking the later files.
            for (String file : new String[] { rootName, appFile, "main_book.txt" }) {
                String found = files.read(file, section, key, "");
                if (!found.isEmpty()) return "none".equalsIgnoreCase(found) ? "" : found;
            }
            return files.packaged(section, key, def);
        };
    }

    private String packaged(String section, String key, String def) {
        // The resource is loaded once and lazily; an IOException keeps whatever lines were read so
        // far.
        if (defaults == null) {
            defaults = new ArrayList<>();
            try (
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.android_ulovebb_chinese),
                    StandardCharsets.UTF_8
                ))
            ) {
                for (String line; (line = reader.readLine()) != null; ) {
                    defaults.add(line);
                }
            } catch (IOException ignored) {
            }
        }
        return value(defaults, section, key, def);
    }

    String read(String file, String section, String key, String def) {
        // An empty file name returns the default without touching the cache.
        if (file.isEmpty()) return def;
        List<String> lines = cache.get(file);
        if (lines == null) {
            lines = new ArrayList<>();
            // The canonical path must stay under the files directory. For example, "../x" gives a
            // null input, and that returns the default without caching. A missing file falls back
            // to the raw resource named without its extension, so "cache.ini" looks up "cache".
            try (
                InputStream input = new File(context.getFilesDir(), file).getCanonicalPath()
                        .startsWith(context.getFilesDir().getCanonicalPath() + File.separator)
                    ? (new File(context.getFilesDir(), file).isFile()
                        ? new FileInputStream(new File(context.getFilesDir(), file))
                        : context.getResources().openRawResource(context.getResources().getIdentifier(
                            (file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file),
                            "raw",
                            context.getPackageName()
                        )))
                    : null;
                BufferedReader reader = input == null
                    ? null
                    : new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))
            ) {
                if (reader == null) return def;
                String line;
                while ((line = reader.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
            }
            cache.put(file, lines);
        }
        return value(lines, section, key, def);
    }

    private static String value(
        List<String> lines,
        String section,
        String key,
        String def
    ) {
        boolean inside = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("//")) continue;
            if (line.startsWith("[")) {
                // Only the first block with a matching header is searched; the next header ends
                // the scan.
                if (inside) break;
                inside = line.equals("[" + section + "]");
            } else if (inside) {
                int separator = line.indexOf('=');
                // Keys match in any case, but section names must match exactly. The value is
                // everything after the first '=', so "a = b=c" gives "b=c".
                if (separator > 0 && key.equalsIgnoreCase(line.substring(0, separator).trim())) {
                    return line.substring(separator + 1).trim();
                }
            }
        }
        return def;
    }

    static boolean bool(String value) {
        // Only lowercase "true" or "1" count.
        return "1".equals(value) || "true".equals(value);
    }

    static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            // A value that won't parse counts as 0.
            return 0;
        }
    }

}
