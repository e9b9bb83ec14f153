package com.sylelin.net.bean.request;

/**
 * JSON body of Api.register.
 */
public class RegisterRequest {
}
