/*
 * Shows one comment passed in the "comment" intent extra together with its replies, and lets a
 * user who has an email on record post a reply. Replies are fetched by a GET loader with id 1022,
 * started from loadReplies. Posts go through a POST loader with id 1002. onCreateLoader builds a
 * RESTLoader for each id, and onLoadFinished parses the result, updates the screen and destroys
 * the loader. The shared field reply holds the page that ReplyAdapter displays: loadReplies("0")
 * clears it so the next result replaces it, while any other start value makes the result append to
 * it. A successful post reloads the replies from "0".
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.NoticeDialog;
import com.telvenor.ylyh.base.holder.ReplyViewHolder;
import com.telvenor.ylyh.base.model.Comment;
import com.telvenor.ylyh.base.model.CommentList;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ScoreImageUtil;
import com.telvenor.ylyh.base.util.TimeFormatUtil;
import com.telvenor.ylyh.base.view.AsyncImageView;
import com.telvenor.ylyh.base.view.FixedListView;
import com.umeng.analytics.MobclickAgent;

public class EvaluateDetailActivity extends BaseActivity2 implements
        LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener,
        BaseDialogFragment.OnActionListener {
    private static final String logTag = LogUtil.getTag(EvaluateDetailActivity.class);
    Context          context;
    /**
     * Must be present in the intent; onCreate, the post in onClick and loadReplies all read its
     * fields.
     */
    CommentList       comment;
    FixedListView    replyListView;
    ReplyAdapter     replyAdapter;
    RelativeLayout   publishButton;
    /**
     * Only set when the screen opens with isFocus and the user has an email; it stays null
     * otherwise, which is why every use is null-checked.
     */
    InputMethodManager inputMethodManager;
    EditText         contentEditText;
    /**
     * Null means no reply page is loaded. ReplyAdapter reads it, and onLoadFinished either
     * replaces it or appends to its list.
     */
    Comment           reply;
    /**
     * Chooses the ctype value sent with a new reply.
     */
    String           treatmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluatedetail);
        context = this;
        treatmentType = this.getIntent().getStringExtra("treatmentType");
        contentEditText = (EditText) findViewById(R.id.edit_content);
        comment = (CommentList) getIntent().getSerializableExtra("comment");
        boolean isFocus = getIntent().getBooleanExtra("isFocus", false);
        TextView usernameTextView = (TextView) findViewById(R.id.user_username);
        if (!TextUtils.isEmpty(comment.nickname)) {
            usernameTextView.setText(comment.nickname);
        }
        AsyncImageView headPic = (AsyncImageView) findViewById(R.id.user_head_pic);
        if (!TextUtils.isEmpty(comment.avatar)) {
            headPic.setUrl(comment.avatar);
        }
        // Only category 0 shows a star score, parsed as a float (e.g. "4.5"); every other category
        // hides the whole score layout.
        if (comment.category == 0) {
            if (!TextUtils.isEmpty(comment.star)) {
                ImageView scoreImage = (ImageView) findViewById(R.id.scoreImage);
                ScoreImageUtil.setScoreImage(this, scoreImage, Float.parseFloat(comment.star), 1);
            }
        } else {
            findViewById(R.id.score_layout).setVisibility(View.GONE);
        }
        TextView timeTextView = (TextView) findViewById(R.id.publishTime);
        // addtime must be a numeric string, since it is parsed with Long.parseLong before
        // formatting.
        if (!TextUtils.isEmpty(comment.addtime)) {
            timeTextView.setText(TimeFormatUtil.format(this, Long.parseLong(comment.addtime)));
        }

        TextView commentText = (TextView) findViewById(R.id.publishContent);
        if (!TextUtils.isEmpty(comment.content)) {
            commentText.setText(comment.content);
        }
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.evaluatedetail);
        findViewById(R.id.header_btn_right).setVisibility(View.GONE);
        replyListView = (FixedListView) findViewById(R.id.evaluatereplyList);
        // A reply page already carried in the intent is shown without a request; otherwise replies
        // are fetched only when replycount is non-empty and not "0".
        if (comment.reply != null) {
            reply = comment.reply;
            if (replyAdapter == null) {
                replyAdapter = new ReplyAdapter();
            }
            replyListView.setAdapter(replyAdapter);
        } else if (!TextUtils.isEmpty(comment.replycount) && !"0".equals(comment.replycount)) {
            loadReplies("0");
        }

        publishButton = (RelativeLayout) findViewById(R.id.publishreplyBtn);
        // Without an email the input is made unusable (not focusable, input type 0, no key
        // listener) and a NoticeDialog is shown; its action is handled in OnActionTaken.
        if (TextUtils.isEmpty(application.user.email)) {
            contentEditText.setFocusable(false);
            contentEditText.setInputType(0);
            contentEditText.setKeyListener(null);
            NoticeDialog dialog = new NoticeDialog();
            dialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
        } else {
            // isFocus forces the soft keyboard open and focuses the input so the user can type a
            // reply at once.
            if (isFocus) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                contentEditText.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            // The result is set before finish so the caller receives RESULT_OK; the keyboard
            // opened in onCreate is then hidden.
            this.setResult(RESULT_OK);
            this.finish();
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        } else if (id == R.id.publishreplyBtn) {
            if (TextUtils.isEmpty(application.user.email)) {
                NoticeDialog dialog = new NoticeDialog();
                dialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
            } else {
                // Whitespace-only text counts as empty and is rejected with a toast.
                if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.contentnoempty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled until onLoadFinished handles loader 1002, so one reply cannot be
                    // posted twice while a post is in flight.
                    publishButton.setEnabled(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("treatment_id", comment.treatmentid);
                    // A reply is always sent with star "0" and category "0", and pid set to the
                    // parent comment's id.
                    bundle.putString("star", "0");
                    bundle.putString("content", contentEditText.getText().toString().trim());
                    bundle.putString("pid", comment.id);
                    bundle.putString("category", "0");
                    // Maps treatmentType "treatment" to ctype "1" and "pianfang" to "2"; any other
                    // value, including null, gives "3".
                    if ("treatment".equals(treatmentType)) {
                        bundle.putString("ctype", "1");
                    } else if ("pianfang".equals(treatmentType)) {
                        bundle.putString("ctype", "2");
                    } else {
                        bundle.putString("ctype", "3");
                    }
                    Bundle args = new Bundle();
                    args.putParcelable("ARGS_URI",
                            Uri.parse("http://api.example/dym/comment/post"));
                    args.putParcelable("ARGS_PARAMS", bundle);
                    // restartLoader replaces any running loader with id 1002 so the new arguments
                    // are used.
                    loaderManager.restartLoader(1002, args, this);
                }
            }
        }

    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // A null args bundle or any id other than 1022 and 1002 yields no loader.
        if (args != null) {
            switch (id) {
                case 1022:
                    Uri query = args.getParcelable("ARGS_URI");
                    Bundle ps = args.getParcelable("ARGS_PARAMS");
                    return new RESTLoader(this, RESTLoader.HTTPVerb.GET, query, ps);
                case 1002:
                    Uri postUri = args.getParcelable("ARGS_URI");
                    Bundle params = args.getParcelable("ARGS_PARAMS");
                    return new RESTLoader(this, RESTLoader.HTTPVerb.POST, postUri, params);
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse response) {
        if (loader != null) {
            int id = loader.getId();
            // A null response or a code other than 200 skips parsing, but the steps after this
            // block still run.
            if (response != null) {
                String result = response.getData();
                if (response.getCode() == 200) {
                    switch (id) {
                        case 1022:
                            CommentList resultReply = JsonUtil.getInstance().fromJson(result,
                                    CommentList.class);
                            // When reply is null (first page or reload from "0"), the result
                            // becomes the page, and a new adapter is attached only if its list is
                            // non-empty. Otherwise the new items are appended to the existing
                            // list.
                            if (resultReply != null && resultReply.reply != null) {
                                if (reply == null) {
                                    reply = resultReply.reply;
                                    if (reply != null && reply.list != null && reply.list.size() > 0) {
                                        replyAdapter = new ReplyAdapter();
                                        replyListView.setAdapter(replyAdapter);
                                    }
                                } else {
                                    reply.list.addAll(resultReply.reply.list);
                                    if (reply != null && reply.list != null && reply.list.size() > 0) {
                                        if (replyAdapter == null) {
                                            replyAdapter = new ReplyAdapter();
                                        }
                                        replyAdapter.notifyDataSetChanged();
                                    }
                                }
                                // more is taken from the latest page, so the next load-more
                                // request uses it as its start value.
                                reply.more = resultReply.reply.more;
                                if (inputMethodManager != null) {
                                    inputMethodManager.hideSoftInputFromWindow(
                                            contentEditText.getWindowToken(), 0);
                                }
                            }
                            break;
                        case 1002:
                            if (!TextUtils.isEmpty(result)) {
                                ResultContent resultContent = JsonUtil.getInstance().fromJson(
                                        result, ResultContent.class);
                                if (resultContent != null) {
                                    // Only code "1000" counts as success: the input is cleared,
                                    // the server message shown, the keyboard hidden and the
                                    // replies reloaded from the first page.
                                    if ("1000".equals(resultContent.code)) {
                                        contentEditText.setText("");
                                        Toast.makeText(this, resultContent.message,
                                                Toast.LENGTH_SHORT).show();
                                        if (inputMethodManager != null) {
                                            inputMethodManager.toggleSoftInput(
                                                    InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                        }
                                        loadReplies("0");
                                    } else {
                                        Toast.makeText(this, resultContent.message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.publishfail, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                Toast.makeText(this, R.string.publishfail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            publishButton.setEnabled(true);
                            break;
                        default:
                            break;
                    }

                }
            }
            // The post button is re-enabled on every outcome for id 1002, including a null or
            // non-200 response that skipped the switch above.
            if (id == 1002) {
                publishButton.setEnabled(true);
            }
            // Also runs after a failed reply request. For example, if loadReplies("0") cleared
            // reply and the request then fails, getCount returns 0 and the list is shown empty.
            if (id == 1022 && replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
            // The finished loader is destroyed; the next request creates a fresh one through
            // restartLoader.
            loaderManager.destroyLoader(id);
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }

    /**
     * Lists the replies in reply.list and, when reply.more is neither empty nor "0", adds one
     * trailing row that loads the next page.
     */
    final class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 10 replies with more "10" give 11 rows; with more "0" or empty they
            // give 10.
            int size = 0;
            if (reply != null && reply.list != null) {
                size = reply.list.size();
                // one extra row for the "load more" item
                if (!TextUtils.isEmpty(reply.more) && !reply.more.equals("0")) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return reply.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position just past the last reply is the load-more row. It is inflated fresh
            // each time and gets no tag, so the tag check below never reuses it for a reply row.
            if (position == reply.list.size()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.loadmore, null);
                final View loadMoreView = convertView;
                convertView.findViewById(R.id.loadmoreButton).setOnClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // reply.more becomes the start value, so the result is appended.
                                // The button is swapped for a progress bar until
                                // notifyDataSetChanged rebuilds the row.
                                loadReplies(reply.more);
                                loadMoreView.findViewById(R.id.loadmoreButton).setVisibility(
                                        View.GONE);
                                loadMoreView.findViewById(R.id.loadmoreprogressbar).setVisibility(
                                        View.VISIBLE);
                            }
                        });
            } else {
                ReplyViewHolder holder;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.evaluatereplyitem,
                            null);
                    holder = new ReplyViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ReplyViewHolder) convertView.getTag();
                }
                CommentList commentReply = reply.list.get(position);
                Context context = EvaluateDetailActivity.this.context;
                String nickname = commentReply.nickname;
                String content = commentReply.content;
                String addtime = TimeFormatUtil.format(EvaluateDetailActivity.this.context,
                        Long.parseLong(commentReply.addtime));
                // An empty nickname falls back to the nonickname string.
                String user = TextUtils.isEmpty(nickname) ? context.getString(R.string.nonickname)
                        : nickname;
                // Builds "<strong>name:</strong>content" so Html.fromHtml renders the author in
                // bold before the reply text.
                String nohtml = "<strong>" + user + ":</strong>" + content;
                holder.contentText.setText(Html.fromHtml(nohtml));
                holder.timeText.setText(addtime);
            }
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void OnActionTaken(Bundle result, String action) {
        // Only the NoticeDialog action is handled: it opens LoginEntranceActivity with showTry set
        // to true.
        if (NoticeDialog.TAG.equals(action)) {
            Intent intent = new Intent();
            intent.putExtra("showTry", true);
            intent.setClass(this, LoginEntranceActivity.class);
            startActivity(intent);
        }
    }

    private void loadReplies(String start) {
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", comment.id);
        // Clearing reply before the request makes onLoadFinished treat the result as a fresh first
        // page instead of appending it.
        if (start.equals("0")) {
            reply = null;
        }
        bundle.putString("start", start);
        Bundle args = new Bundle();
        args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/comment/detail"));
        args.putParcelable("ARGS_PARAMS", bundle);
        loaderManager.restartLoader(1022, args, this);
    }

    @Override
    public void onBackPressed() {
        // A back press returns RESULT_OK, the same as the header back button.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

}
