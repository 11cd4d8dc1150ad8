// Stand-in for Fast Android Networking's request priority; requests here run in the caller's
// thread, so it is only recorded.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
