/*
 * Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage), which no
 * registry serves under this package. Only the fields the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public Object mediaObject;
    public String description;
}
