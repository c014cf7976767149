/*
 * Stand-in for the Umeng social SDK's entity (com.umeng.socialize.bean.SocializeEntity), which no
 * registry serves. The app only receives it in listener callbacks; it names the service it came
 * from.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
