package com.sylelin.net.bean;

/**
 * Payload of Api.register.
 */
public class UserInfo {
}
