/*
 * Builds the reason text shown for a reminder item (Things) and checks whether the item's source
 * row exists. Both methods branch on things.type, which picks one of four DAOs (jiankangrenwu,
 * pianfang, treatment, yaoshan), and look up things.type_id in it. buildThingsText reads the
 * matter and tag ids from that row and turns the first one into text through IdTextUtil. All four
 * DAOs are fetched in the private constructor; if one lookup throws, the DAOs assigned after it
 * stay null.
 */
package com.telvenor.ylyh.base.cache;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.JianKangRenWu;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YaoShan;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.IdTextUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 提醒记录DAO缓存
 *
 */
public class ThingsCache {
    private static final String TAG = LogUtil.getTag(ThingsCache.class);
    static ThingsCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    /**
     * One DAO per source table that a Things item can point to, chosen by things.type.
     */
    Dao<JianKangRenWu, String> jianKangRenWuDao;
    Dao<PianFang, String> pianFangDao;
    Dao<Treatment, String> treatmentDao;
    Dao<YaoShan, String> yaoShanDao;

    private ThingsCache() {
        try {
            pianFangDao = application.dbHelper.getPianFangDao();
            treatmentDao = application.dbHelper.getTreatmentDao();
            yaoShanDao = application.dbHelper.getYaoShanDao();
            jianKangRenWuDao = application.dbHelper.getJianKangRenWuDao();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public synchronized static ThingsCache getInstance() {
        if (instance == null) {
            instance = new ThingsCache();
        }
        return instance;
    }

    /**
     * 调理的建议
     */
    public final String buildThingsText(Things things, Context context) {
        StringBuilder textBuilder = new StringBuilder();
        // This one fixed type_id takes priority over pregnancy state and every other branch, and
        // gets a fixed message with no lookup.
        if ("5233d8fbc1e849147f000001".equals(things.type_id)) {
            textBuilder.append("测排卵，测基础体温，更了解你的生理周期。");
        } else if (DeviceUtil.isPregnant(context)) {
            // 已怀孕
            textBuilder.append("为宝宝，每天努力一点点。");
        } else {
            // From here the text is a prefix built from the title; the reason sentence is appended
            // only if the lookup yields texts.
            textBuilder.append("做一个");
            textBuilder.append(things.title);
            textBuilder.append("吧,");
            try {
                // 建议
                int matterIds[] = null;
                // 对应相应的问题
                int tagIds[] = null;
                // jiankangrenwu rows supply only matter ids, so tagIds stays null for that type.
                if (TextUtils.equals(things.type, "jiankangrenwu")) {
                    JianKangRenWu jkrw = jianKangRenWuDao.queryForId(things.type_id);
                    if (jkrw != null) {
                        matterIds = jkrw.matters;

                    }
                } else {
                    if (TextUtils.equals(things.type, "pianfang")) {
                        PianFang pf = pianFangDao.queryForId(things.type_id);
                        if (pf != null) {
                            matterIds = pf.matters;
                            tagIds = pf.tagID;
                        }
                    } else {
                        if (TextUtils.equals(things.type, "treatment")) {
                            Treatment treatment = treatmentDao.queryForId(things.type_id);
                            if (treatment != null) {
                                matterIds = treatment.matters;
                                tagIds = treatment.tagID;
                            }
                        } else {
                            // Any other type reads no row and leaves both id arrays null.
                            if (TextUtils.equals(things.type, "yaoshan")) {
                                YaoShan yao = yaoShanDao.queryForId(things.type_id);
                                if (yao != null) {
                                    matterIds = yao.matters;
                                    tagIds = yao.tagID;
                                }
                            }
                        }
                    }
                }
                // application.preparePregnancyMode decides whether the reason comes from matter ids or from
                // tag ids. Only the first text is used either way.
                if (application.preparePregnancyMode) {
                    List<String> matterTexts = IdTextUtil.getInstance().getTexts(matterIds);
                    if (matterTexts != null && matterTexts.size() > 0) {
                        textBuilder.append("这帮助你");
                        textBuilder.append(matterTexts.get(0));
                        textBuilder.append("。");
                    }
                } else {
                    // 根据原来的问题
                    List<String> tagTexts = IdTextUtil.getInstance().getTexts(tagIds);
                    if (tagTexts != null && tagTexts.size() > 0) {
                        textBuilder.append("这对改善你的");
                        textBuilder.append(tagTexts.get(0));
                        textBuilder.append("有帮助。");
                    }
                }
            } catch (Exception e) {
                // A failure such as a null DAO is caught after the prefix was appended, so the
                // text ends with the title and carries no reason.
                e.getLocalizedMessage();
            }
        }
        return textBuilder.toString();
    }

    /**
     * Returns true only when things.type is one of the four known types and a row with
     * things.type_id exists in its table. Unknown types and exceptions give false.
     */
    public final boolean isThingsExisting(Things things) {
        try {
            if (TextUtils.equals(things.type, "jiankangrenwu")) {
                JianKangRenWu jkrw = jianKangRenWuDao.queryForId(things.type_id);
                if (jkrw != null) {
                    return true;
                }
            } else if (TextUtils.equals(things.type, "pianfang")) {
                PianFang pf = pianFangDao.queryForId(things.type_id);
                if (pf != null) {
                    return true;
                }
            } else if (TextUtils.equals(things.type, "treatment")) {
                Treatment treatment = treatmentDao.queryForId(things.type_id);
                if (treatment != null) {
                    return true;
                }
            } else if (TextUtils.equals(things.type, "yaoshan")) {
                YaoShan yao = yaoShanDao.queryForId(things.type_id);
                if (yao != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return false;
    }

}
