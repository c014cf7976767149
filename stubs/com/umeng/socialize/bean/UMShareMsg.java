/*
 * Stand-in for the Umeng social SDK's share message (com.umeng.socialize.bean.UMShareMsg), which
 * no registry serves. Only the text that the app sets.
 */
package com.umeng.socialize.bean;

public class UMShareMsg {

    public String text;
}
