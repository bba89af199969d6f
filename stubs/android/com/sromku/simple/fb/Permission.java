// Stand-in for Simple Facebook's permission enum (Permission).
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS,
    EMAIL,
    PUBLISH_ACTION
}
