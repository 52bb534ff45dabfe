/*
 * Stand-in for the obfuscated session-token decoder a.a_2, which the first commit hides and this build does not
 * rebuild: it decodes nothing (a() throws), so WlanUtils.decodeUserName answers "".
 */
package a;

public class a_2 {
	public byte[] a(String token) {
		throw new UnsupportedOperationException("the session-token decoder is not part of this build");
	}
}
