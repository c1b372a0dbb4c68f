// Stand-in for Helpshift's metadata callback (com.helpshift.support, not served by any registry).
package com.helpshift.support;

public interface MetadataCallable {
    Metadata call();
}
