/*
 * Replaces each : \ / * ? | < > or dot in a string with an underscore.
 */
package com.ixlevik.util;

public class FileNames {

    public static String sanitizeFileName(String s) {
        return s.replaceAll("[:\\\\/*?|<>.]", "_");
    }
    
}
