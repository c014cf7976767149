/*
 * Stand-in for the WeChat SDK's send request (com.tencent.mm.sdk.openapi.SendMessageToWX), which
 * no registry serves under this package. Only the request fields the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
