/*
 * Subclasses the Getui PushService so the SDK runs under the app's own service class.
 */
package com.belnevex.pro.hudongba.service;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
    // 这个service不需要写任何具体的代码
}
