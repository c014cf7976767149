/*
 * Serializable set of four strings: userIcon, platform, nickName and userId.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class UserPlatformInfo implements Serializable {

    private static final long serialVersionUID = -353803929081276387L;
    public String userIcon;
    public String platform;
    public String nickName;
    public String userId;
}
