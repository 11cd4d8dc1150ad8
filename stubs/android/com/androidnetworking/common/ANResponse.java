// Stand-in for Fast Android Networking's response: success and the result of a request.
package com.androidnetworking.common;

public class ANResponse<T> {
    private final T result;
    private final boolean success;

    ANResponse(T result, boolean success) {
        this.result = result;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
