/*
 * Small text helpers for turning asset ids into readable labels. humanize splits on underscores
 * and starts every word upper-case, leaving the rest of each word as written, so ids such as
 * "Ice_Slam" or "phase_2" read as "Ice Slam" and "Phase 2".
 */
package dev.tordaren.hytems.ui;

public final class TextFormatters {

    private TextFormatters() {}

    public static String humanize(String text) {
        StringBuilder out = new StringBuilder();
        for (String word : text.split("_")) {
            // Doubled, leading or trailing underscores leave empty words, which are skipped.
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word, 1, word.length());
        }
        return out.toString();
    }
}
