package com.miveno.maps.forminecraftpe.data.util;

import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's File Storage Location option: the line "dvce_filestoragelocation:1" (External) or
 * ":0" (Application) in its options file under games/com.mojang, where maps are installed.
 */
public class StorageLocation {

    public enum Storage {
        EXTERNAL,
        APPLICATION,
        UNDEFINED
    }

    private static final String KEY = "dvce_filestoragelocation:";

    private static File optionsFile() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/options.txt");
    }

    /**
     * UNDEFINED when the options file or its line is absent.
     */
    public static Storage get_location() throws IOException {
        File options = optionsFile();
        if (options.exists()) {
            for (String line : FileUtils.readLines(options, "UTF-8")) {
                if (line.startsWith(KEY)) {
                    return line.substring(KEY.length()).trim().equals("1") ? Storage.EXTERNAL : Storage.APPLICATION;
                }
            }
        }
        return Storage.UNDEFINED;
    }

    /**
     * Rewrites the option's line, or adds it, keeping the game's other options.
     */
    public static void set_location(Storage location) throws IOException {
        File options = optionsFile();
        List<String> lines = options.exists() ? FileUtils.readLines(options, "UTF-8") : new ArrayList<>();
        String value = KEY + (location == Storage.EXTERNAL ? "1" : "0");
        boolean replaced = false;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(KEY)) {
                lines.set(i, value);
                replaced = true;
            }
        }
        if (!replaced) lines.add(value);
        FileUtils.writeLines(options, "UTF-8", lines, "\n");
    }

    public static void set_location() {
        try {
            set_location(Storage.EXTERNAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the game keeps its files in External storage.
     */
    public static boolean check_location() {
        try {
            return get_location() == Storage.EXTERNAL;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
