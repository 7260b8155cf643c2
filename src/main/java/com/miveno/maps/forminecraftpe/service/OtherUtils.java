package com.miveno.maps.forminecraftpe.service;

import androidx.core.text.HtmlCompat;

import java.util.Locale;

public class OtherUtils {

    /**
     * A byte count in decimal units with one decimal: 25000000 gives "25.0 MB", 999 gives "999 B".
     */
    public static String bytesToHuman(long size) {
        if (size < 1000) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(1000));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * A description given as HTML, as plain text.
     */
    public static String htmlToString(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
