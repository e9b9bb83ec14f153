package com.sylelin.net.bean.response;

/**
 * Payload of Api.checkUpdate.
 */
public class VersionBean {
}
