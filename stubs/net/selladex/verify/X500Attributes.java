/*
 * Stand-in: the distinguished-name reader of the library that CertHostnameVerifier comes from, whose other files are
 * not in the tree. It reads the name's RFC 2253 form, most specific attribute first.
 */
package net.selladex.verify;

import javax.security.auth.x500.X500Principal;

final class X500Attributes {
    private final String name;

    X500Attributes(X500Principal principal) {
        name = principal.getName(X500Principal.RFC2253);
    }

    /** The value of the first attribute of the given type (such as "cn"), or null. */
    String getValue(String type) {
        int start = 0;
        while (start < name.length()) {
            int equals = name.indexOf('=', start);
            if (equals < 0) {
                return null;
            }
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            int i = equals + 1;
            for (; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c == '\\' && i + 1 < name.length()) {
                    value.append(name.charAt(++i));
                } else if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == ',' || c == '+')) {
                    break;
                } else {
                    value.append(c);
                }
            }
            if (name.substring(start, equals).trim().equalsIgnoreCase(type)) {
                return value.toString();
            }
            start = i + 1;
        }
        return null;
    }
}
