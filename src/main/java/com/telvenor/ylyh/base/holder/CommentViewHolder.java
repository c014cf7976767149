/*
 * Looks up a comment row's views once in the constructor and keeps them in public fields, along
 * with the activity as context. An adapter can then fill a recycled row without repeating the
 * findViewById calls.
 */
package com.telvenor.ylyh.base.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.view.AsyncImageView;

/**
 * The views of one comment row (evalutelistitem0).
 */
public class CommentViewHolder {
	public Context context;
	public AsyncImageView avatarImage;
	public TextView nicknameText;
	public TextView timeText;
	public TextView contentText;
	public ImageView starImage;
	public View categoryIcon;
	public View voteButton;
	public TextView voteText;
	public TextView voteCountText;

	public CommentViewHolder(Activity activity, View view) {
		context = activity;
		avatarImage = (AsyncImageView) view.findViewById(R.id.user_head_pic);
		nicknameText = (TextView) view.findViewById(R.id.user_username);
		timeText = (TextView) view.findViewById(R.id.publishTime);
		contentText = (TextView) view.findViewById(R.id.publishContent);
		// Only the views that need text or images are cast. categoryIcon and voteButton stay plain
		// Views, so only visibility and click handling are available on them without a cast.
		starImage = (ImageView) view.findViewById(R.id.scoreImage);
		categoryIcon = view.findViewById(R.id.category_icon);
		voteButton = view.findViewById(R.id.vote_button);
		voteText = (TextView) view.findViewById(R.id.vote_text);
		voteCountText = (TextView) view.findViewById(R.id.vote_count);
	}
}
