// Stand-in for OkGo 3 (com.lzy.net:okgo), not on Maven Central: only the members the app calls, on OkHttp 3.14.9.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
