// Stand-in for Simple Facebook's configuration (SimpleFacebookConfiguration), built by its Builder.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SimpleFacebookConfiguration {

    final String appId;
    final String namespace;
    final List<Permission> permissions;

    SimpleFacebookConfiguration(String appId, String namespace, Permission[] permissions) {
        this.appId = appId;
        this.namespace = namespace;
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions.clone()));
    }

    public static final class Builder {

        private String appId;
        private String namespace;
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(appId, namespace, permissions);
        }
    }
}
