// Stand-in for Simple Facebook's permission enum (Permission), under the
// name its callers use.
package com.sromku.simple.fb;

public enum a_2 {
    USER_PHOTOS,
    EMAIL,
    PUBLISH_ACTION
}
