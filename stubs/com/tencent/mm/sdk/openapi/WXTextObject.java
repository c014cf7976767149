/*
 * Stand-in for the WeChat SDK's text content (com.tencent.mm.sdk.openapi.WXTextObject), which no
 * registry serves under this package. Only the field the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

    public String text;
}
