// Stand-in for Helpshift's conversation metadata (com.helpshift.support, not served by any registry): holds the values and tags.
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> values;
    public final String[] tags;

    public Metadata(Map<String, Object> values, String[] tags) {
        this.values = values;
        this.tags = tags;
    }
}
