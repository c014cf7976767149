/*
 * Keeps per-user usage counts for matters and question tags in MattersandtagReview rows and turns
 * them into grouped display data. Recording resolves the item behind a Things entry, then bumps or
 * creates one active row per matter code and tag id, keyed by a prefix, the user's suid and the
 * code. Clearing sets every active row of the user to inactive, so the next recording starts new
 * counts. The two read methods fetch active rows whose type_id is in the user's matter ids or the
 * registry's review ids. They then group the counts by dimension, either as row lists or as summed
 * totals. All methods share ylyhApplication.dbHelper and ylyhApplication.user.suid.
 */
package com.telvenor.ylyh.base.util;

import android.util.SparseArray;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.cache.QuestionCache;
import com.telvenor.ylyh.base.datamodel.JianKangRenWu;
import com.telvenor.ylyh.base.datamodel.MattersandtagReview;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.datamodel.YaoShan;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MattersAndTagReviewHelper {
	private static final String TAG = LogUtil.getTag(MattersAndTagReviewHelper.class);

	/**
	 * Only the four listed type strings are resolved; any other type, or an id with no row, leaves
	 * both arrays null and nothing is written. Health tasks supply matters but no tags.
	 */
	public static void recordThingsReview(YlyhApplication ylyhApplication, Things things) {
		if (things != null) {
			try {
				String type = things.type;
				int[] matters = null;
				int[] tags = null;
				String type_id = things.type_id;
				if ("treatment".equals(type)) {
					Treatment treatment = ylyhApplication.dbHelper.getTreatmentDao().queryForId(type_id);
					if (treatment != null) {
						matters = treatment.matters;
						tags = treatment.tagID;
					}
				} else if ("yaoshan".equals(type)) {
					YaoShan yaoshan = ylyhApplication.dbHelper.getYaoShanDao().queryForId(type_id);
					if (yaoshan != null) {
						matters = yaoshan.matters;
						tags = yaoshan.tagID;
					}
				} else if ("pianfang".equals(type)) {
					PianFang pianfang = ylyhApplication.dbHelper.getPianFangDao().queryForId(type_id);
					if (pianfang != null) {
						matters = pianfang.matters;
						tags = pianfang.tagID;
					}
				} else if ("jiankangrenwu".equals(type)) {
					JianKangRenWu jiankangrenwu = ylyhApplication.dbHelper.getJianKangRenWuDao().queryForId(type_id);
					if (jiankangrenwu != null) {
						matters = jiankangrenwu.matters;
					}
				}

				Dao<MattersandtagReview, String> mattersandtagReviewDao = ylyhApplication.dbHelper.getMattersAndTagReviewDao();
				if (matters != null && matters.length > 0) {
					Map<Integer, YBMatterMaster> mattermastermap = MatterCache.getInstance().getMattersByCode(matters);
					for (int i = 0; i < matters.length; i++) {
						int matterCode = matters[i];

						QueryBuilder<MattersandtagReview, String> queryBuilder = mattersandtagReviewDao.queryBuilder();
						// The id is the prefix plus suid plus code, e.g. suid "u7" and matter 12
						// give "matteru712". Only status 1 rows are reused, so an inactive row
						// with that id is not matched and a fresh record with count 1 is built
						// instead.
						queryBuilder.where().eq("review_id", "matter" + ylyhApplication.user.suid + matterCode).and().eq("status", 1);
						MattersandtagReview review = queryBuilder.queryForFirst();
						if (review != null) {
							review.count += 1;
						} else {
							review = new MattersandtagReview();
							review.review_id = "matter" + ylyhApplication.user.suid + matterCode;
							review.type_id = matterCode;// matter：matter_code; tag:tag_id
							// Name and dimension are filled only when the cache knows the code;
							// otherwise they keep their defaults.
							if (mattermastermap != null && mattermastermap.containsKey(matterCode)) {
								review.type_name = mattermastermap.get(matterCode).name;
								review.dimension = mattermastermap.get(matterCode).dimension;
							}
							review.status = 1;// 1:在用；0：未用
							review.suid = ylyhApplication.user.suid;
							review.type = "matter";// matter:事项；tag:问题标签；
							review.count = 1;
						}
						// Every touched row, whether new or incremented, is flagged as locally
						// changed before it is saved.
						review.has_local_change = 1;
						mattersandtagReviewDao.createOrUpdate(review);
					}
				}
				if (tags != null && tags.length > 0) {
					// Tag rows take their display name from the matching question's shortTag; a
					// tag the cache lacks gets no name.
					Map<Integer, YMQuestion> questionmap = QuestionCache.getInstance().getQuestionsByTags(tags);
					for (int i = 0; i < tags.length; i++) {
						int tag = tags[i];
						QueryBuilder<MattersandtagReview, String> queryBuilder = mattersandtagReviewDao.queryBuilder();
						queryBuilder.where().eq("review_id", "tag" + ylyhApplication.user.suid + tag).and().eq("status", 1);
						MattersandtagReview review = queryBuilder.queryForFirst();
						if (review != null) {
							review.count += 1;
						} else {
							review = new MattersandtagReview();
							review.review_id = "tag" + ylyhApplication.user.suid + tag;
							review.type_id = tag;// matter：matter_code; tag:tag_id
							if (questionmap != null && questionmap.containsKey(tag)) {
								review.type_name = questionmap.get(tag).shortTag;
							}
							review.status = 1;// 1:在用；0：未用
							review.suid = ylyhApplication.user.suid;
							review.type = "tag";// matter:事项；tag:问题标签；
							review.count = 1;
						}
						review.has_local_change = 1;
						mattersandtagReviewDao.createOrUpdate(review);
					}
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		}
	}

	/**
	 * Counts are kept; only status flips to 0 and the change flag is set. Later recordings
	 * therefore no longer match these rows.
	 */
	public static void clearReviewStatus(YlyhApplication ylyhApplication) {
		try {

			Dao<MattersandtagReview, String> mattersReviewDao = ylyhApplication.dbHelper.getMattersAndTagReviewDao();

			QueryBuilder<MattersandtagReview, String> queryBuilder = mattersReviewDao.queryBuilder();
			queryBuilder.where().eq("uid", ylyhApplication.user.suid).and().eq("status", 1);
			List<MattersandtagReview> list = queryBuilder.query();
			if (list != null && list.size() > 0) {
				for (MattersandtagReview review : list) {
					review.status = 0;
					review.has_local_change = 1;
					mattersReviewDao.createOrUpdate(review);
				}
			}
		} catch (SQLException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Returns a SparseArray of unsaved summary records. For "matter" it holds one record per
	 * cached matter master, keyed by that master's dimension. For any other type it holds one
	 * record per registered review name, all under key 0. The result is null when the master map
	 * or name array is empty, or when an exception occurs. type must be non-null.
	 */
	public static SparseArray<List<MattersandtagReview>> loadReviewGroups(YlyhApplication ylyhApplication, String type) {

		ArrayList<Integer> typeIds = null;
		SparseArray<String> sparseArray = null;

		Map<Integer, YBMatterMaster> ybMatterMasters = null;
		if (type.equals("matter")) {
			PregnantQuestionCache.getInstance();
			typeIds = PregnantQuestionCache.getUserMatterIds();
			ybMatterMasters = MatterCache.getInstance().getMattersByCode(DeviceUtil.toIntArray(typeIds));
		} else {
			typeIds = ReviewTypeRegistry.getInstance().getReviewIds();
			sparseArray = ReviewTypeRegistry.getInstance().getReviewNames();
		}

		try {
			Dao<MattersandtagReview, String> mattersReviewDao = ylyhApplication.dbHelper.getMattersAndTagReviewDao();

			QueryBuilder<MattersandtagReview, String> queryBuilder = mattersReviewDao.queryBuilder();
			queryBuilder.where().eq("uid", ylyhApplication.user.suid).and().eq("type", type).and().in("type_id", typeIds).and().eq("status", 1);
			List<MattersandtagReview> list = queryBuilder.query();

			SparseArray<List<MattersandtagReview>> sparseArrayReview = new SparseArray<>();
			if (type.equals("matter")) {
				if (ybMatterMasters != null && ybMatterMasters.size() > 0) {
					for (Map.Entry<Integer, YBMatterMaster> entry : ybMatterMasters.entrySet()) {
						List<MattersandtagReview> listReview = new ArrayList<>();
						YBMatterMaster ybMatterMaster = entry.getValue();
						// Each summary record is built fresh and carries only type_name and count;
						// it is never written to the database.
						MattersandtagReview review = new MattersandtagReview();
						review.type_name = ybMatterMaster.name;
						if (list != null && list.size() > 0) {
							for (MattersandtagReview dsReview : list) {

								// 检测项合并处理
								int typeID = -1;
								// Stored ids are merged onto a master code before comparison: a
								// stored type_id of 16 or 13 counts toward master 14, and 18, 25
								// or 28 toward 19. Unlisted ids map to themselves.
								switch (dsReview.type_id) {
									case 16:
									case 13:
										typeID = 14;
										break;
									case 21:
										typeID = 15;
										break;
									case 18:
									case 25:
									case 28:
										typeID = 19;
										break;
									case 20:
										typeID = 27;
										break;
									case 34:
										typeID = 35;
										break;
									case 46:
										typeID = 2;
										break;
									case 44:
										typeID = 47;
										break;
									case 43:
										typeID = 38;
										break;
									default:
										typeID = dsReview.type_id;
										break;
								}

								// The first stored row that maps to this master supplies the count
								// and stops the scan. If stored ids 13 and 16 both exist, only the
								// earlier one in the query result counts toward master 14. No
								// match leaves the count at 0.
								if (typeID == ybMatterMaster.code) {
									review.count = dsReview.count;
									break;
								} else {
									review.count = 0;
								}

							}
						} else {
							review.count = 0;
						}
						// Masters sharing a dimension are appended to the same list, e.g. two
						// masters with dimension 3 end up together under key 3.
						if (sparseArrayReview.get(ybMatterMaster.dimension) != null) {
							listReview = sparseArrayReview.get(ybMatterMaster.dimension);
						}
						listReview.add(review);
						sparseArrayReview.put(ybMatterMaster.dimension, listReview);
					}
						return sparseArrayReview;

				}
			} else {
				// Non-matter records are matched by name string, not by type_id, and every record
				// goes into the single list under key 0.
				if (sparseArray != null && sparseArray.size() > 0) {
					int size = sparseArray.size();
					for (int i = 0; i < size; i++) {
						String typeString = sparseArray.get(sparseArray.keyAt(i));
						List<MattersandtagReview> listReview = new ArrayList<>();
						MattersandtagReview review = new MattersandtagReview();
						review.type_name = typeString;
						if (list != null && list.size() > 0) {
							for (MattersandtagReview dsReview : list) {
								if (dsReview.type_name != null && dsReview.type_name.equals(typeString)) {
									review.count = dsReview.count;
									break;
								} else {
									review.count = 0;
								}
							}
						} else {
							review.count = 0;
						}
						if (sparseArrayReview.get(0) != null) {
							listReview = sparseArrayReview.get(0);
						}
						listReview.add(review);
						sparseArrayReview.put(0, listReview);
					}
						return sparseArrayReview;

				}

			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;
	}

	/**
	 * Sums the counts of active rows per stored dimension, without the id merging done for
	 * display. For example, rows (dimension 1, count 3), (1, 2) and (2, 5) give {1=5, 2=5}.
	 * Returns null when no rows match or an exception occurs.
	 */
	public static Map<Integer, Integer> getReviewCountsByDimension(YlyhApplication ylyhApplication, String type) {
		ArrayList<Integer> typeIds = null;
		if (type.equals("matter")) {
			PregnantQuestionCache.getInstance();
			typeIds = PregnantQuestionCache.getUserMatterIds();
		} else {
			typeIds = ReviewTypeRegistry.getInstance().getReviewIds();
		}
		try {
			Dao<MattersandtagReview, String> mattersReviewDao = ylyhApplication.dbHelper.getMattersAndTagReviewDao();

			QueryBuilder<MattersandtagReview, String> queryBuilder = mattersReviewDao.queryBuilder();
			queryBuilder.where().eq("uid", ylyhApplication.user.suid).and().eq("type", type).and().in("type_id", typeIds).and().eq("status", 1);
			List<MattersandtagReview> list = queryBuilder.query();
			if (list != null && list.size() > 0) {
				Map<Integer, Integer> map = new HashMap<>();
				for (MattersandtagReview review : list) {
					if (map.get(review.dimension) != null) {
						int count = map.get(review.dimension) + review.count;
						map.put(review.dimension, count);
					} else {
						map.put(review.dimension, review.count);
					}
				}
				return map;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;
	}
}
