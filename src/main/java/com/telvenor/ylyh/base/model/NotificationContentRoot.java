/*
 * Serializable wrapper whose single unreadNotifications field lists NotificationContent items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.NotificationContent;

import java.io.Serializable;
import java.util.List;

public class NotificationContentRoot implements Serializable {
    private static final long serialVersionUID = -9209736314795401471L;

    public List<NotificationContent> unreadNotifications;

}
