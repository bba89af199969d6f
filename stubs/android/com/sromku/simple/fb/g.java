// Stand-in for Simple Facebook's configuration builder (SimpleFacebookConfiguration.Builder),
// under the names its callers use: a(String) app id, b(String) namespace, a(a_2[]) permissions,
// a() build.
package com.sromku.simple.fb;

public final class g {

    private String appId;
    private String namespace;
    private a_2[] permissions = new a_2[0];

    public g a(String appId) {
        this.appId = appId;
        return this;
    }

    public g b(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public g a(a_2[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public f a() {
        return new f(appId, namespace, permissions);
    }
}
