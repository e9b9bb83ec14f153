package com.ft.net.base;

/**
 * Envelope of the server's JSON replies around a payload of type T (Api's return type).
 */
public class BaseResponse<T> {
}
