// Stand-in for the identity SDK: receives the result of a flow as a JSON string.
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
