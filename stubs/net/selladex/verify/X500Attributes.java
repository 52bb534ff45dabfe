/*
 * Stand-in: the distinguished-name reader of the library that CertHostnameVerifier comes from, whose other files are
 * not in the tree. It reads the name's RFC 2253 form, most specific attribute first.
 */
package net.selladex.verify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

final class X500Attributes {
    /** One attribute: its type, then its value up to the next unescaped ',' or '+'. */
    private static final Pattern ATTRIBUTE = Pattern.compile("([^=,+]+)=((?:\\\\.|[^\\\\,+])*)");
    private final String name;

    X500Attributes(X500Principal principal) {
        name = principal.getName(X500Principal.RFC2253);
    }

    /** The value of the first attribute of the given type (such as "cn"), or null. */
    String getValue(String type) {
        Matcher attribute = ATTRIBUTE.matcher(name);
        while (attribute.find()) {
            if (attribute.group(1).trim().equalsIgnoreCase(type)) {
                return attribute.group(2).replaceAll("\\\\(.)", "$1");
            }
        }
        return null;
    }
}
