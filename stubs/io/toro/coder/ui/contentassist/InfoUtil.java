// Small working replacement of the maker's UI library (content assist information), written from its callers.
package io.toro.coder.ui.contentassist;

/** Helpers for the markdown information shown in popups and tooltips. */
public final class InfoUtil {
    private static final int CHARS_PER_LINE = 60;
    private static final int LINE_HEIGHT = 18;

    private InfoUtil() {
    }

    /** The height in pixels the text needs at about 400 pixels of width, between one and twenty lines. */
    public static int estimateHeight(String text) {
        int lines = 0;
        for (String line : (text == null ? "" : text).split("\n")) {
            lines += Math.max(1, (line.length() + CHARS_PER_LINE - 1) / CHARS_PER_LINE);
        }
        return Math.min(20, Math.max(1, lines)) * LINE_HEIGHT + 8;
    }

    /** Turns the paragraphs, line breaks, bold, italic and code of the text into HTML; inline HTML passes as is. */
    public static String markdownToHtml(String markdown) {
        String html = (markdown == null ? "" : markdown)
            .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>").replaceAll("(?<![\\w*])[*_](\\S.*?)[*_](?![\\w*])", "<i>$1</i>")
            .replaceAll("`(.+?)`", "<code>$1</code>");
        StringBuilder out = new StringBuilder();
        for (String paragraph : html.split("\n\\s*\n")) {
            out.append("<p>").append(paragraph.strip().replace("\n", "<br>")).append("</p>");
        }
        return out.toString();
    }
}
