/*
 * Turns text in which a character is written as "@@" plus four hex digits back into plain text,
 * copying everything else through unchanged.
 */
package com.aldarex.util.charset;

public class Decode {
    public Decode() {
    }

    // Replaces every "@@" followed by four hex digits with the character of that code
    public static String decode(String src) {
        String des = "";
        int len = src.length();
        int i = 0;
        int k = 0;

        while (true) {
            i = src.indexOf("@@", k);
            if (i == -1) break;
            des += src.substring(k, i);
            // With fewer than four characters after "@@", the rest is copied as it stands.
            if ((i + 6) > len) {
                k = i;
                break;
            }
            String ts = src.substring(i + 2, i + 6);
            try {
                char tc = (char) Integer.parseInt(ts, 16);
                des += tc;
                k = i + 6;
            } catch (Exception ex) {
                // For "@@zzzz" this emits "@" and resumes at index 1, where no "@@" follows, so
                // the output equals the input.
                des += "@";
                k = i + 1;
            }
        }
        des += src.substring(k, len);
        return des;
    }

}
