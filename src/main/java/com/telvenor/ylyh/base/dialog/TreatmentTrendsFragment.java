/*
 * Shows a method's reviews: a header with the average score and number of reviewers, then a list
 * of comments with a load-more row and a vote toggle on each comment. The host activity pushes
 * data in through bindComment, where the first call sets the header and the adapter and later
 * calls append a further page. CommentAdapter reads the shared comment field for both the rows and
 * the count. User actions leave through the host's OnActionTaken with this class's TAG: a "more"
 * cursor for the next page, or a "comment_id" with a "vote" flag for each vote click. Tapping a
 * comment opens EvaluateDetailActivity.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.activity.EvaluateDetailActivity;
import com.telvenor.ylyh.base.activity.TreatmentActivity;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment.OnActionListener;
import com.telvenor.ylyh.base.holder.CommentViewHolder;
import com.telvenor.ylyh.base.model.CommentList;
import com.telvenor.ylyh.base.model.TreatmentComment;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ScoreImageUtil;
import com.telvenor.ylyh.base.util.TimeFormatUtil;
import com.telvenor.ylyh.base.view.FixedListView;

public class TreatmentTrendsFragment extends Fragment implements
		OnActionListener {
	CommentAdapter adapter;

	YlyhApplication app;
	

	OnActionListener listener;

	LayoutInflater inflater;
	
	public String treatmentId;

	/** The method's type, which the comment's page replies under. */
	public String treatmentType;

	/**
	 * Single model shared with CommentAdapter; it stays null until the first bindComment, and
	 * while it is null the adapter counts zero rows.
	 */
	public TreatmentComment comment;

	public static final String TAG = LogUtil.getTag(TreatmentTrendsFragment.class);

	public FixedListView evaluateList;
	private ImageView scoreImage;
	private TextView averageScore;
	private TextView evaluateCount;
	/**
	 * Host activity kept at attach; rows, score images and the detail Intent all use it as their
	 * Context.
	 */
	public Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		listener = (OnActionListener) activity;
		app = YlyhApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_treatment_method_trends,
				null);
		evaluateList = (FixedListView) view.findViewById(R.id.evaluteList);
		scoreImage = (ImageView) view.findViewById(R.id.scoreImage);
		averageScore = (TextView) view.findViewById(R.id.averageScore);
		evaluateCount = (TextView) view.findViewById(R.id.evaluteNumber);
		
		// The host must be a TreatmentActivity, since its hideWriteFeel flag is read here to hide
		// the writeFeel view.
		if(((TreatmentActivity)activity).hideWriteFeel)
		{
			view.findViewById(R.id.writeFeel).setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Needs onCreateView to have run, since it writes into the header views. The first call takes
	 * the whole model; each later call keeps the header and only appends the new page's comments
	 * and its cursor, so 10 stored comments plus a page of 10 give 20 comment rows.
	 */
	public final void bindComment(TreatmentComment comment) {
		if (this.comment == null) {
			this.comment = comment;
			if (!TextUtils.isEmpty(this.comment.info.score)) {
				ScoreImageUtil.setScoreImage(activity, scoreImage,
						Float.parseFloat(this.comment.info.score), 1);
				// A score of exactly "0" still sets the star image but leaves the average text as
				// the layout had it.
				if (!this.comment.info.score.equals("0")) {
					averageScore.setText(this.comment.info.score);
				}
			}
			if (!TextUtils.isEmpty(this.comment.info.num)) {
				evaluateCount.setText(getString(R.string.evluatenumberperson,
						this.comment.info.num));
			}
			if (adapter == null) {
				adapter = new CommentAdapter();
				evaluateList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			this.comment.comment.list.addAll(comment.comment.list);
			// The cursor is replaced, not merged: when the new page reports "0", getCount drops
			// the load-more row.
			this.comment.comment.more = comment.comment.more;
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Rows are the stored comments, followed by one load-more footer while more is not "0".
	 * getView inflates a fresh view on every call and ignores the passed-in one, so a footer view
	 * is never reused for a comment row.
	 */
	private final class CommentAdapter extends BaseAdapter {
		@Override
		public final View getView(final int index, View view, ViewGroup viewGroup) {
			// the row after the last comment is the load-more footer
			if (index == comment.comment.list.size()) {
				view = inflater.inflate(R.layout.loadmore, null);

				final View loadMoreView = view;
				view.findViewById(R.id.loadmoreButton).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								app.trackEvent("TreatmentActivity", "loadmoreEvalute", null, null);
								Bundle bundle = new Bundle();
								// The current cursor goes to the host, and the button is swapped
								// for a progress bar. When bindComment later calls
								// notifyDataSetChanged, the footer is inflated again with its
								// button visible.
								bundle.putString("more",
										comment.comment.more);
								listener.OnActionTaken(bundle, TAG);
								loadMoreView.findViewById(R.id.loadmoreButton)
										.setVisibility(View.GONE);
								loadMoreView
										.findViewById(R.id.loadmoreprogressbar)
										.setVisibility(View.VISIBLE);
							}
						});
			} else {
				// Only reached for indices below the list size, so getItem never sees the footer
				// index.
				final CommentList comment = (CommentList) getItem(index);
				view = inflater.inflate(R.layout.evalutelistitem0, null);
				CommentViewHolder holder = new CommentViewHolder(activity, view);
				view.setTag(holder);
				// 进入评论详情
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, EvaluateDetailActivity.class);
						intent.putExtra("comment", comment);
						intent.putExtra("treatmentType", treatmentType);
						startActivity(intent);
					}
				});
				final TextView voteCountView = holder.voteCountText;
				final TextView voteLabel = holder.voteText;
				if(comment.vote!=null){
					
					if(comment.vote.isVoted){
						holder.voteButton.setBackgroundResource(R.drawable.button_yizan);
						// Setting a background can replace the view's padding with the drawable's
						// own, so the 8 dp left and 10 dp right padding is set again after each
						// background change.
						holder.voteButton.setPadding(DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 10), 0);
						voteLabel.setText(R.string.canclevote);
						voteLabel.setTextColor(Color.WHITE);
						((ImageView)holder.voteButton.findViewById(R.id.vote_icon)).setImageResource(R.drawable.common_vote_icon_active);
					}else{
						holder.voteButton.setBackgroundResource(R.drawable.button_zan);
						holder.voteButton.setPadding(DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 10), 0);
						voteLabel.setText(R.string.vote);
						voteLabel.setTextColor(Color.parseColor("#E87A90"));
						((ImageView)holder.voteButton.findViewById(R.id.vote_icon)).setImageResource(R.drawable.common_vote_icon);
					}
					holder.voteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle=new Bundle();
							// Requests always carry the comment id. "vote" carries the state from
							// before the click, so false means a vote was just cast and true means
							// one was withdrawn.
							bundle.putString("comment_id", comment.id);
							if(comment.vote!=null){
								boolean isVoted=	comment.vote.isVoted;
								// The toggle changes the local model, the button and voteCount at
								// once. When voting, the count label is built from the count before
								// the vote: a count of 0 shows the fixed one-person text, and 3
								// shows 3 followed by the text that includes the user.
								comment.vote.isVoted=!isVoted;
									if(!isVoted){
										v.setBackgroundResource(R.drawable.button_yizan);
										v.setPadding(DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 10), 0);
										voteLabel.setText(R.string.canclevote);
										voteLabel.setTextColor(Color.WHITE);
										((ImageView)v.findViewById(R.id.vote_icon)).setImageResource(R.drawable.common_vote_icon_active);
										if(comment.vote.voteCount==0){
											voteCountView.setText("1人已赞");
										}else{
											voteCountView.setText(comment.vote.voteCount+"人和你已赞");
										}
										// The count rises after the label is built, so a later
										// redraw of the row shows the raised count with the plain
										// suffix.
										comment.vote.voteCount++;
										
										bundle.putBoolean("vote", isVoted);

									}else{
										v.setBackgroundResource(R.drawable.button_zan);
										v.setPadding(DensityUtil.dip2px(activity, 8), 0, DensityUtil.dip2px(activity, 10), 0);
										voteLabel.setText(R.string.vote);
										voteLabel.setTextColor(Color.parseColor("#E87A90"));
										((ImageView)v.findViewById(R.id.vote_icon)).setImageResource(R.drawable.common_vote_icon);
										// When no one is left after withdrawing, the label is
										// cleared.
										if(comment.vote.voteCount>0){
											comment.vote.voteCount--;
										}
										if(comment.vote.voteCount==0){
											voteCountView.setText("");
										}else{
								    		voteCountView.setText(comment.vote.voteCount+"人已赞");
										}
										bundle.putBoolean("vote", isVoted);
							    		
							    	}
							    }else{
							    	// A comment with no vote data sends vote=true and changes
							    	// nothing locally.
							    	bundle.putBoolean("vote", true);
							    }
								listener.OnActionTaken(bundle, TAG);
							}
						});		
				}

				if (comment != null) {
					if (!TextUtils.isEmpty(comment.avatar)) {
						holder.avatarImage.setUrl(comment.avatar);
					} else {
						holder.avatarImage
								.setBackgroundResource(R.drawable.ic_launcher);
					}
					// Only category 0 gets an icon set here; other categories keep what the row
					// layout shows.
					if(comment.category==0){
						holder.categoryIcon.setBackgroundResource(R.drawable.common_star_empty_11dp);
					}
					
					if (!TextUtils.isEmpty(comment.star)) {
						ScoreImageUtil.setScoreImage(holder.context, holder.starImage, Float
								.parseFloat(comment.star), 2);
					}
					if (!TextUtils.isEmpty(comment.nickname)) {
						holder.nicknameText.setText(comment.nickname);
					} else {
						holder.nicknameText.setText(R.string.nonickname);
					}
					if (!TextUtils.isEmpty(comment.addtime)) {
						// addtime must hold a whole number, as Integer.parseInt throws
						// NumberFormatException otherwise.
						holder.timeText.setText(TimeFormatUtil.format(
								holder.context, Integer.parseInt(comment.addtime)));
					}
					if (!TextUtils.isEmpty(comment.content)) {
						holder.contentText.setText(comment.content);

					}
					// Sets the vote label again from the model; a zero count clears the count
					// text.
					if(comment.vote!=null){
						if(comment.vote.isVoted){
							holder.voteText.setText(R.string.canclevote);
						}else{
							holder.voteText.setText(R.string.vote);	
						}
						if(comment.vote.voteCount==0){
				    		holder.voteCountText.setText("");
				    	}else{
				    		holder.voteCountText.setText(comment.vote.voteCount+"人已赞");
				    	}
					}
				}
			}
			return view;
		}

		@Override
		public final int getCount() {
			int count = 0;
			if (comment != null) {

				// more equal to "0" means there is no further page. Any other value adds the
				// footer, so 10 comments with more "2" give 11 rows, and index 10 is the footer.
				if (comment.comment.more.equals("0")) {
					count = comment.comment.list.size();
				} else {
					count = comment.comment.list.size() + 1;
				}

			}
			return count;
		}

		@Override
		public final Object getItem(int index) {
			return comment.comment.list.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

	}

	@Override
	public void OnActionTaken(Bundle arguments, String tag) {
		
	}
}
