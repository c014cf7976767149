package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.telvenor.ylyh.base.R;

/**
 * Shows a 0-5 star score as the level of a stars picture.
 */
public class ScoreImageUtil {

	/** variant 1 is the big stars picture, 2 the small one; the score is rounded to whole stars. */
	public static void setScoreImage(Context context, ImageView imageView, float score, int variant) {
		imageView.setImageResource(variant == 1 ? R.drawable.score_stars_big : R.drawable.score_stars_small);
		imageView.setImageLevel(Math.max(0, Math.min(5, Math.round(score))));
	}
}
