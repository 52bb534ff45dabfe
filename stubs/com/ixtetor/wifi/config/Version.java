/* Stand-in for the Ixtetor roaming SDK's dotted version number ("1.2.3"). */
package com.ixtetor.wifi.config;

public class Version implements Comparable<Version> {
	private final int[] parts;

	public Version(String text) {
		String[] items = text.split("\\.");
		parts = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			parts[i] = Integer.parseInt(items[i].trim());
		}
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Version && compareTo((Version) other) == 0;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int part : parts) {
			text.append(text.length() > 0 ? "." : "").append(part);
		}
		return text.toString();
	}
}
