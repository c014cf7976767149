package com.telvenor.ylyh.base.util;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MatterCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Display texts of ids: matter names in pregnancy-preparation mode, test tag names otherwise.
 */
public class IdTextUtil {

	static IdTextUtil instance;
	YlyhApplication application = YlyhApplication.getInstance();

	public static synchronized IdTextUtil getInstance() {
		if (instance == null) {
			instance = new IdTextUtil();
		}
		return instance;
	}

	/** The known names of the ids, in order; null for no ids. */
	public List<String> getTexts(int[] ids) {
		if (ids == null) {
			return null;
		}
		if (application.preparePregnancyMode) {
			return MatterCache.getInstance().getMatterNames(ids);
		}
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			String name = application.tagNames.get(id);
			if (!TextUtils.isEmpty(name)) {
				texts.add(name);
			}
		}
		return texts;
	}
}
