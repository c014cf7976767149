/*
 * Stores and queries in-app notifications for the current user in a local table. Rows come from
 * two paths: server JSON via saveNotifications, and locally built messages via addNotification for
 * a fixed set of types. Rows with status 1 are the visible set that getNotifications and
 * countUnread read. markRead, markShowLoveRead and clearUnread change isRead or status on those
 * rows.
 */
package com.telvenor.ylyh.base.cache;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.NotificationContent;
import com.telvenor.ylyh.base.model.NotificationContentRoot;
import com.telvenor.ylyh.base.util.CycleUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class NotificationCache {

    private static final String TAG = LogUtil.getTag(NotificationCache.class);
    static NotificationCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<NotificationContent, String> notificationDao;

    private NotificationCache() {
        try {
            notificationDao = application.dbHelper.getNotificationContentDao();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
    }

    public static synchronized NotificationCache getInstance() {
        if (instance == null) {
            instance = new NotificationCache();
        }
        return instance;
    }

    public NotificationContent findNotification(String type, String dependDate) {
        try {
            QueryBuilder<NotificationContent, String> queryBuilder = notificationDao.queryBuilder();
            // An empty dependDate drops that condition, so the first row of the type for this user
            // matches whatever its date.
            if (!TextUtils.isEmpty(dependDate)) {
                queryBuilder.where().eq("suid", application.user.suid).and().eq("notificationType", type).and().eq("dependDate", dependDate);
            } else {
                queryBuilder.where().eq("suid", application.user.suid).and().eq("notificationType", type);
            }
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    public void addNotification(String typeId, String type, String notificationTitle, Context context) {
        try {
            // Only these seven types build a notification; any other type returns without writing.
            if ("DYM_EVALUTE_METHOD".equals(type) || "DYM_REQUEST_PREGNENT".equals
                    (type) || "DYM_WARNING_YMTEST".equals(type)

                    || "DYM_FEEDBACK_NOTIFICATION".equals(type)
                    || "DYM_SEED_NOTIFICATION".equals(type)
                    || "DYM_OVULATIAON_NOTIFICATION".equals(type)
                    || TextUtils.equals("DYM_AFTER_OVULATION_NOTIFICATION", type)
                    ) {
                String dateStr = AppConstants.DATE_FORMAT.format(new Date());
                NotificationContent content = new NotificationContent();
                content.isRead = false;
                // The id is suid + type + "-" + today's formatted date. For example, user "u1" and
                // DYM_SEED_NOTIFICATION on date d give "u1DYM_SEED_NOTIFICATION-d", so a second
                // call for the same type on the same day overwrites the first row through
                // createOrUpdate.
                content.id = application.user.suid + type + "-" + dateStr;
                String contentStr = "";
                if ("DYM_EVALUTE_METHOD".equals(type)) {
                    // Only this type, DYM_WARNING_YMTEST and DYM_SEED_NOTIFICATION set dependDate,
                    // which findNotification can match against.
                    content.dependDate = application.user.lastYMDateStr;
                    contentStr = "方法好不好，谁用谁知道。小伙伴们都等着你的评价呢。";
                } else if ("DYM_REQUEST_PREGNENT".equals(type)) {
                    contentStr = "亲，人品爆发了！居然获得了备孕功能的内测资格！马上试试吧！不要太高调哦。";
                } else if ("DYM_WARNING_YMTEST".equals(type)) {
                    content.dependDate = String.valueOf(application.user.ymTestTime);
                    contentStr = context.getString(R.string
                            .dymwarningymtest);
                } else if ("DYM_FEEDBACK_NOTIFICATION".equals(type)) {
                    contentStr = "我们相信，表扬是进步他爹，吐槽乃成功之母。点击开始反馈吧！";
                } else if ("DYM_SEED_NOTIFICATION".equals(type)) {//播种期提醒
                    contentStr = "悄悄告诉你，今天到了你设置的播种期时间！如果你觉得自己的身体已经准备好了，那就进入播种期吧！";
                    content.dependDate = BozhongCache.getInstance().getSeedDate();
                } else if ("DYM_OVULATIAON_NOTIFICATION".equals(type)) {
                    // The ovulation day from CycleUtil is inserted into the middle of the message
                    // text.
                    contentStr = "你的最佳受孕期到来了，这几天最好都要爱爱哦，尤其不能错过" + CycleUtil.getOvulationDay(application)
                            + "日。散发你的魅力，轻松小勾引，不要让老公有太大压力哦。";
                } else if (TextUtils.equals("DYM_AFTER_OVULATION_NOTIFICATION", type)) {
                    contentStr = "排卵后一天，还是有机会受孕的，把握时机。";
                }
                content.content = contentStr;
                content.notificationTitle = notificationTitle;
                // Stored in seconds, not milliseconds; getNotifications sorts on this value.
                content.time = new Date().getTime() / 1000;
                // status 1 puts the row in the visible set used by getNotifications and
                // countUnread.
                content.status = 1;
                content.suid = application.user.suid;
                content.notificationType = type;
                content.typeId = typeId;
                notificationDao.createOrUpdate(content);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void saveNotifications(String json) {
        if (!TextUtils.isEmpty(json)) {
            NotificationContentRoot contentRoot = JsonUtil.getInstance().fromJson(json, NotificationContentRoot.class);
            if (null != contentRoot && null != contentRoot.unreadNotifications && contentRoot
                    .unreadNotifications
                    .size() > 0) {
                for (NotificationContent content : contentRoot.unreadNotifications) {
                    // Each row has its own try, so a failed save skips only that notification.
                    try {
                        // Server values for status, isRead and suid are overridden, so every saved
                        // row starts visible and unread for the current user.
                        content.status = 1;
                        content.isRead = false;
                        content.suid = application.user.suid;
                        notificationDao.createOrUpdate(content);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }
        }
    }

    public void markRead(NotificationContent content) {
        try {
            // Already-read notifications cause no database write.
            if (!content.isRead) {
                content.isRead = true;
                notificationDao.update(content);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public List<NotificationContent> getNotifications() {
        List<NotificationContent> notificationContents = null;
        try {
            QueryBuilder<NotificationContent, String> queryBuilder = notificationDao.queryBuilder();
            queryBuilder.where().eq("suid", application.user.suid).and().eq("status", 1);
            // false sorts descending, so the newest time comes first.
            queryBuilder.orderBy("time", false);
            notificationContents = queryBuilder.query();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return notificationContents;
    }

    public int countUnread() {
        int unCount = 0;
        try {
            QueryBuilder<NotificationContent, String> queryBuilder = notificationDao.queryBuilder();
            queryBuilder.where().eq("suid", application.user.suid).and().eq("status", 1).and().eq
                    ("isRead", false);
            // Rows are loaded and counted in memory; the result is 0 on an empty result or on
            // error.
            List<NotificationContent> contents = queryBuilder.query();
            if (null != contents && contents.size() > 0) {
                unCount = contents.size();
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return unCount;
    }

    public void markShowLoveRead() {
        try {
            UpdateBuilder<NotificationContent, String> updateBuilder = notificationDao.updateBuilder();
            updateBuilder.where().eq("suid", application.user.suid).and().eq("status", 1).and().eq
                    ("isRead", false).and().eq("notificationType", "showlove");
            updateBuilder.updateColumnValue("isRead", true);
            updateBuilder.update();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void clearUnread() {
        try {
            UpdateBuilder<NotificationContent, String> updateBuilder = notificationDao.updateBuilder();
            updateBuilder.where().eq("suid", application.user.suid).and().eq("status", 1);
            // Despite the method name, this sets status to 0 for every visible row of the user,
            // removing them from getNotifications and countUnread. isRead is left unchanged.
            updateBuilder.updateColumnValue("status", 0);
            updateBuilder.update();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
