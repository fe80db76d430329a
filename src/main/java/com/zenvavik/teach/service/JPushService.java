/*
 * Empty subclass of JCommonService; the push SDK base class supplies all behavior.
 */
package com.zenvavik.teach.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
