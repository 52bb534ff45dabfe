/*
 * Small string helpers: formatting with a Chinese locale, a blank check that trims first, and
 * removal of all whitespace.
 */
package com.nordetra.android.wlandialer.download;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String format(String format, Object... args) {
        // A call with no extra arguments still passes an empty array, so a "%" in format is still
        // interpreted.
        return args != null ? String.format(Locale.CHINA, format, args) : format;
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * 去除回车 换行 空格
     *
     * @param src
     * @return
     */
    public static String replaceAllInvalid(String src) {
        String dest = "";
        if (!isEmpty(src)) {
            // "\s*" also matches empty positions, and replacing those with "" leaves the text
            // unchanged, so every whitespace run is removed; blank input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(src);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
