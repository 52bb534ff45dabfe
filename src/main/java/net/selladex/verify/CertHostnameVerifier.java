/*
 * Checks that a TLS peer's certificate names the requested host. verify takes the session's first
 * peer certificate. verifyCertificate matches IP literals exactly against iPAddress subject
 * alternative names, and sends other hosts to matchDomain against dNSName entries. It falls back
 * to the subject common name only when the certificate has no DNS entries. An SSLException while
 * reading the certificates makes the check fail.
 */
package net.selladex.verify;

import okhttp3.internal.Util;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertHostnameVerifier implements HostnameVerifier {
    public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

    private CertHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            return verifyCertificate(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean verifyCertificate(String hostname, X509Certificate certificate) {
        if (Util.verifyAsIpAddress(hostname)) {
            return verifyIpAddress(hostname, certificate);
        }
        return verifyDnsName(hostname, certificate);
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        // Type 7 is iPAddress in X509Certificate's subject alternative name encoding; IP hosts get
        // no common-name fallback.
        List<String> altNames = getSubjectAltNamesByType(certificate, 7);
        int i = 0;
        int size = altNames.size();
        while (i < size) {
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
            i++;
        }
        return false;
    }

    private boolean verifyDnsName(String hostname, X509Certificate certificate) {
        hostname = hostname.toLowerCase(Locale.US);
        boolean hasDns = false;
        // Type 2 is dNSName.
        List<String> altNames = getSubjectAltNamesByType(certificate, 2);
        int size = altNames.size();
        int i = 0;
        while (i < size) {
            if (matchDomain(hostname, altNames.get(i))) {
                return true;
            }
            // This is reached only after a failed match, so it becomes true as soon as any DNS
            // entry exists, which turns off the common-name fallback.
            hasDns = true;
            i++;
        }
        if (!hasDns) {
            String cn = new X500Attributes(certificate.getSubjectX500Principal()).getValue("cn");
            if (cn != null) {
                return matchDomain(hostname, cn);
            }
        }
        return false;
    }

    /**
     * An empty name, a leading dot or a trailing ".." never matches.
     */
    private boolean matchDomain(String hostname, String pattern) {
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..")) {
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // Appending a trailing dot makes "example.com" and "example.com." compare equal.
        if (!hostname.endsWith(".")) {
            hostname = hostname + '.';
        }
        if (!pattern.endsWith(".")) {
            pattern = pattern + '.';
        }
        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*")) {
            return hostname.equals(pattern);
        }
        // A wildcard counts only as a whole leftmost "*." label with no other '*' (char 42); a
        // bare "*." is refused.
        if (pattern.startsWith("*.") && pattern.indexOf(42, 1) == -1 && hostname.length() >= pattern.length() && !"*.".equals(pattern)) {
            pattern = pattern.substring(1);
            if (!hostname.endsWith(pattern)) {
                return false;
            }
            // pdsLength is the index of the last character before the matched suffix. The wildcard
            // must cover exactly one label, so no '.' (char 46) may lie at or before that index.
            // For "a.example.com." against ".example.com." it is 14-13-1=0, so the name matches.
            // "b.a.example.com." gives 2, finds a dot at 1 and fails.
            int pdsLength = (hostname.length() - pattern.length()) - 1;
            if (pdsLength > 0 && hostname.lastIndexOf(46, pdsLength) != -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each entry is a list whose first element is the name type and whose second is the value.
     * Null or short entries are skipped, and a missing extension or a parse error gives an empty
     * list.
     */
    private static List<String> getSubjectAltNamesByType(X509Certificate certificate, int nameType) {
        List<String> result = new ArrayList();
        try {
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> entry : subjectAlternativeNames) {
                if (!(entry == null || entry.size() < 2)) {
                    Integer altNameType = (Integer) entry.get(0);
                    if (altNameType != null && altNameType.intValue() == nameType) {
                        String altName = (String) entry.get(1);
                        if (altName != null) {
                            result.add(altName);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        // IP entries come first in the result, then DNS names.
        List<String> allSubjectAltNames = getSubjectAltNamesByType(certificate, 7);
        List<String> subjectAltNames = getSubjectAltNamesByType(certificate, 2);
        List<String> result = new ArrayList(allSubjectAltNames.size() + subjectAltNames.size());
        result.addAll(allSubjectAltNames);
        result.addAll(subjectAltNames);
        return result;
    }
}
