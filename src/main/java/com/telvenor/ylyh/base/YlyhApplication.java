package com.telvenor.ylyh.base;

import android.app.Application;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telvenor.ylyh.base.database.DatabaseHelper;
import com.telvenor.ylyh.base.datamodel.AppStatistics;
import com.telvenor.ylyh.base.datamodel.ErrorLog;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.model.ListSortContent;
import com.telvenor.ylyh.base.net.ServerConfig;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;

/**
 * The application object: the current user and partner, the preferences, the database helper,
 * the Volley queue, the name maps and the page/event log. Reached through getInstance().
 */
public class YlyhApplication extends Application {
    private static final String TAG = LogUtil.getTag(YlyhApplication.class);
    private static YlyhApplication instance;

    /** When LoadingActivity started. */
    public static long launchTime;
    /** When the privacy code was last entered. */
    public static long lastUnlockTime;

    /** The signed-in user, loaded by the stored uid; null when nobody is signed in. */
    public User user;
    public User partner;
    public AppPreferences preferences;
    public DatabaseHelper dbHelper;

    /** Question tag id to its name. */
    public SparseArray<String> tagNames = new SparseArray<String>();
    /** Health target (matter code) to its name. */
    public SparseArray<String> targetNames = new SparseArray<String>();
    /** Symptom lists sorted by use, built on first need. */
    public ListSortContent symptomSortContent;
    /** The font of the big day numbers. */
    public Typeface typefaceFlag;

    /** The loaded user's isPregnant (the wish screen's 准备要宝宝), set where the user is loaded or saved. */
    public boolean preparePregnancyMode;
    public boolean skipDiseaseTest;
    public boolean hideResultButtons;

    private RequestQueue requestQueue;
    private String launchSource;
    private boolean launchedManually;
    private boolean openedFromPush;

    public static YlyhApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
        dbHelper = DatabaseHelper.getInstance(this);
        // an uncaught exception's stack trace is kept for UploadService's error log upload
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    ErrorLog log = new ErrorLog();
                    log.content = Log.getStackTraceString(e);
                    dbHelper.getErrorLogDao().create(log);
                } catch (Exception ex) {
                    LogUtil.e(TAG, ex.getLocalizedMessage());
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, e);
                }
            }
        });
        typefaceFlag = Typeface.create("sans-serif-light", Typeface.NORMAL);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new BaseImageDownloader(this) {
                        @Override
                        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                            return super.getStreamFromNetwork(ServerConfig.rewrite(imageUri), extra);
                        }
                    }).build());
        }
        try {
            for (YMQuestion question : dbHelper.getYMQuestionDao().queryForAll()) {
                tagNames.put(question.tagID, question.tag);
            }
            for (YBMatterMaster matter : dbHelper.getYBMatterMasterDao().queryForAll()) {
                targetNames.put(matter.code, matter.name);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        String uid = preferences.getUid();
        if (!TextUtils.isEmpty(uid)) {
            user = new User();
            user.suid = uid;
            loadUserInfo();
        }
    }

    /** Replaces user by the stored row of user.suid, if there is one, and loads the partner. */
    public void loadUserInfo() {
        try {
            User stored = dbHelper.getUserDao().queryForId(user.suid);
            if (stored != null) {
                user = stored;
            }
            preparePregnancyMode = user.isPregnant;
            partner = dbHelper.getUserDao().queryForId(preferences.getPartnerUid());
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    public void saveUser() {
        preparePregnancyMode = user != null && user.isPregnant;
        save(user);
    }

    public void savePartner() {
        save(partner);
    }

    private void save(User u) {
        if (u == null) {
            return;
        }
        try {
            dbHelper.getUserDao().createOrUpdate(u);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /** Drops what was built from the previous account's data before a login. */
    public void prepareLogin() {
        symptomSortContent = null;
    }

    /** Called once the server's records and things are stored; cached lists are rebuilt. */
    public void onDataLoaded() {
        symptomSortContent = null;
    }

    public void addRequest(Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(ServerConfig::rewrite));
        }
        requestQueue.add(request);
    }

    /**
     * Logs a page or user event as an AppStatistics row, which UploadService sends. page and
     * action form the action; label, extra and the launch source, where set, the action info.
     */
    public void trackEvent(String page, String action, String label, String extra) {
        AppStatistics statistics = new AppStatistics();
        statistics.action = page + ":" + action;
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{label, extra, launchSource}) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? "," : "").append(part);
            }
        }
        statistics.actioninfo = info.toString();
        statistics.actiontime = AppConstants.DATE_TIME_FORMAT.format(new Date());
        statistics.deviceid = CryptoUtil.encrypt(DeviceUtil.getDeviceId(this));
        try {
            dbHelper.getAppStatisticsDao().create(statistics);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /** "ByLocalPush" or "ByUserManually". */
    public void setLaunchSource(String source) {
        launchSource = source;
    }

    public void setLaunchedManually(boolean manually) {
        launchedManually = manually;
    }

    public void setOpenedFromPush(boolean fromPush) {
        openedFromPush = fromPush;
    }
}
