/*
 * Parses a UTF-8 key=value text file into a map in one pass of load, then answers lookups with
 * get. Keys and values are trimmed, a later line with the same key replaces the earlier value, and
 * calling load again merges another file over the current values.
 */
package com.tormevo.applock.theme3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a theme's config.txt: one key=value per line, split at the first '='. Lines without '='
 * are skipped.
 */
public class ConfigReader {
    private final Map<String, String> values = new HashMap<>();

    /**
     * A missing or unreadable file leaves the reader empty (or with the lines read so far).
     */
    public void load(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // index > 0 also skips lines starting with '=', which would give an empty key; a
                // value may contain '=' because only the first one splits, e.g. "a = b=c" stores
                // key "a" with value "b=c".
                if (index > 0) {
                    values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the value for key, or null when the file has no such key.
     */
    public String get(String key) {
        return values.get(key);
    }
}
