/*
 * Holds one cached response row: the request URL, a tag, the response JSON, a time value and the
 * key that CacheDao stores it under. When no key was set, the key is derived from the tag and URL.
 */
package app.cache;

public class CacheBody {
    private String url;
    private String json;
    private String tag;
    private String hashcode;
    private long time;

    public CacheBody(){}

    public CacheBody(String url, String json, String tag, String hashcode,
                     long time) {
        this.url = url;
        this.json = json;
        this.tag = tag;
        this.hashcode = hashcode;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * A null, "0" or empty key is replaced by the string of (tag + url).hashCode() and kept. For
     * tag "a" and url "b" that is "ab".hashCode() = 97*31+98, which gives "3105". A null tag
     * concatenates as "null".
     */
    public String getHashcode() {
        if (hashcode == null || "0".equals(hashcode) || "".equals(hashcode)) {
            hashcode = String.valueOf((tag + url).hashCode());
        }
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("request_url: " + url).append("\n");
        builder.append("request_tag: " + tag).append("\n");
        // This reads the field rather than getHashcode, so it shows null until a key has been set
        // or derived.
        builder.append("request_hashcode: " + hashcode).append("\n");
        builder.append("request_time: " + time).append("\n");
        builder.append("request_json: " + json);
        return builder.toString();
    }
}
