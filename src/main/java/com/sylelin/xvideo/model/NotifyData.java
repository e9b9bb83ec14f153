/*
 * Holds one public string field, act_url, as a plain data carrier.
 */
package com.sylelin.xvideo.model;

public class NotifyData {

    public String act_url;

}
