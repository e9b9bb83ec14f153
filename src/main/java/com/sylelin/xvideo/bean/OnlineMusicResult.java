package com.sylelin.xvideo.bean;

import java.util.List;

/**
 * Reply of the online music list: {"success": true, "message": "", "data": [...]}, read with Gson.
 */
public class OnlineMusicResult {
    private boolean success;
    private String message;
    private List<OnlineMusicDataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<OnlineMusicDataBean> getData() {
        return data;
    }
}
