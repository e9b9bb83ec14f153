package com.sylelin.xvideo.services;

import cn.jpush.android.service.JCommonService;

/**
 * 用于给极光集成Service服务的空类
 */
public class PushService extends JCommonService {}
