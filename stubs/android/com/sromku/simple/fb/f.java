// Stand-in for Simple Facebook's configuration (SimpleFacebookConfiguration),
// under the name its callers use; built by g.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class f {

    final String appId;
    final String namespace;
    final List<a_2> permissions;

    f(String appId, String namespace, a_2[] permissions) {
        this.appId = appId;
        this.namespace = namespace;
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions.clone()));
    }
}
