/*
 * Walks the pattern's specifiers with a regex, copying the literal text between them. %% and %n
 * become one character. A bare %s whose argument is Spanned appends that argument with its spans.
 * Any other specifier is rebuilt as a one-specifier pattern for String.format with the default
 * locale.
 */
package com.cybezo.widget.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format for spanned text: a %s (or %1$s) argument that is Spanned keeps its spans in the
 * result; other arguments and specifiers are formatted as String.format does.
 */
public class SpanFormatter {
    /**
     * Groups: 1 explicit index with its $, 2 flags, 3 width, 4 precision, 5 date prefix t or T, 6
     * conversion.
     */
    private static final Pattern SPECIFIER = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    public static CharSequence format(String pattern, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher matcher = SPECIFIER.matcher(pattern);
        int last = 0;
        int next = 0;
        int previous = -1;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            last = matcher.end();
            String conversion = matcher.group(6);
            if ("%".equals(conversion)) {
                out.append('%');
                continue;
            }
            if ("n".equals(conversion)) {
                out.append('\n');
                continue;
            }
            String flags = matcher.group(2).replace("<", "");
            // An explicit n$ counts from 1, and < reuses the previous index; otherwise a running
            // counter is used, which explicit indexes do not advance. Example: "%2$s %<d %s" uses
            // indexes 1, 1, 0.
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1).substring(0, matcher.group(1).length() - 1)) - 1
                    : matcher.group(2).contains("<") ? previous : next++;
            previous = index;
            Object arg = args[index];
            // Spans survive only for a plain %s; a width, precision or flag sends a Spanned
            // argument through String.format as plain text.
            if (arg instanceof Spanned && "s".equals(conversion) && flags.isEmpty() && matcher.group(3) == null && matcher.group(4) == null) {
                out.append((Spanned) arg);
            } else {
                String single = "%" + flags + (matcher.group(3) == null ? "" : matcher.group(3))
                        + (matcher.group(4) == null ? "" : matcher.group(4)) + (matcher.group(5) == null ? "" : matcher.group(5)) + conversion;
                out.append(String.format(Locale.getDefault(), single, arg));
            }
        }
        // Copies the text after the last specifier, or the whole pattern when there is none.
        out.append(pattern, last, pattern.length());
        return out;
    }
}
