/*
 * Shows a feed of posts in which each row has an avatar, text, a picture grid, likes, a comment
 * list and an inline comment bar, bound through a ViewHolder kept in the row's tag. User actions
 * are forwarded to OnFriendCircleEventsListener with the model and the row position. The adapter
 * changes only two kinds of state itself: the commenting flag on the models and the shared
 * replyComment field. Both are set by startCommenting and read back on the next bind. Since
 * notifyDataSetChanged rebinds the rows, every click listener is replaced on each bind.
 * removeItemAt lets the owner drop a post by its position.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.R;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.model.FriendCircleModel;
import com.valsadex.user.model.FriendsCircleCommentList;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.roundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 朋友圈列表：头像、昵称、内容、图片、时间；自己的说说可删除，别人的可打电话、聊天；
 * 点赞/取消、评论；点别人的评论回复，点自己的评论删除。操作交给OnFriendCircleEventsListener。
 */
public class FriendCircleListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so startCommenting and the send button change the commenting flag on the
     * same model objects the caller passed in.
     */
    private ArrayList<FriendCircleModel> dataList;
    private OnFriendCircleEventsListener listener;
    /** 正在回复的评论，null表示直接评论说说 */
    private FriendsCircleCommentList replyComment;

    /**
     * The default supplier drawable is shown for empty, failing and still-loading avatars, and
     * loaded images are cached in memory and on disk.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.supplier_default)
            .showImageOnFail(R.drawable.supplier_default)
            .showImageOnLoading(R.drawable.supplier_default)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public FriendCircleListAdapter(Context context) {
        this.context = context;
    }

    public void setOnFriendCircleEventsListener(OnFriendCircleEventsListener listener) {
        this.listener = listener;
    }

    public void setDataList(ArrayList<FriendCircleModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * A null list or an out-of-range position is ignored, e.g. removeItemAt(5) on a list of five
     * posts does nothing.
     */
    public void removeItemAt(int position) {
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and stored as its tag, so recycled rows skip
        // the view lookups.
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_friend_circle_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind((FriendCircleModel) getItem(position), position);
        return convertView;
    }

    /** 打开某条说说的评论框（pComment不为null时回复该评论），同时只有一条处于评论中 */
    private void startCommenting(FriendCircleModel model, FriendsCircleCommentList pComment) {
        // Clearing every flag first keeps at most one post in commenting state across the whole
        // list.
        for (FriendCircleModel item : dataList) {
            item.setCommenting(false);
        }
        model.setCommenting(true);
        // One field serves all rows, but bind reads it only for the row whose model is commenting,
        // so only that row's hint names the reply target.
        replyComment = pComment;
        notifyDataSetChanged();
    }

    /**
     * Each holder owns its own MultiPicturesAdapter, so a recycled row reuses its picture grid
     * adapter instead of creating a new one on each bind.
     */
    private class ViewHolder {
        final RoundedImageView userLogo;
        final TextView userNameText;
        final TextView contentText;
        final MyGridView picturesGrid;
        final MultiPicturesAdapter picturesAdapter;
        final TextView dateText;
        final TextView deleteBtn;
        final TextView callBtn;
        final TextView chatBtn;
        final TextView praiseBtn;
        final TextView commentBtn;
        final TextView zanText;
        final LinearLayout commentsLayout;
        final View commentBar;
        final EditText commentEdit;
        final TextView sendCommentBtn;

        ViewHolder(View view) {
            userLogo = view.findViewById(R.id.userLogo);
            userNameText = view.findViewById(R.id.userNameText);
            contentText = view.findViewById(R.id.contentText);
            picturesGrid = view.findViewById(R.id.picturesGrid);
            dateText = view.findViewById(R.id.dateText);
            deleteBtn = view.findViewById(R.id.deleteBtn);
            callBtn = view.findViewById(R.id.callBtn);
            chatBtn = view.findViewById(R.id.chatBtn);
            praiseBtn = view.findViewById(R.id.praiseBtn);
            commentBtn = view.findViewById(R.id.commentBtn);
            zanText = view.findViewById(R.id.zanText);
            commentsLayout = view.findViewById(R.id.commentsLayout);
            commentBar = view.findViewById(R.id.commentBar);
            commentEdit = view.findViewById(R.id.commentEdit);
            sendCommentBtn = view.findViewById(R.id.sendCommentBtn);
            // Created once with the holder; bind later only swaps the picture list through
            // setPictures.
            picturesAdapter = new MultiPicturesAdapter(context);
            picturesGrid.setAdapter(picturesAdapter);
        }

        void bind(final FriendCircleModel model, final int position) {
            imageLoader.displayImage(model.getMyPicture(), userLogo, options);
            userNameText.setText(model.getUserName());
            contentText.setText(model.getContent());
            contentText.setVisibility(TextUtils.isEmpty(model.getContent()) ? View.GONE : View.VISIBLE);
            dateText.setText(model.getCreateDate());

            // Smart pictures take priority over pictures. When both are null the grid is hidden
            // and gets an empty list, so a recycled row does not keep the previous post's
            // pictures.
            String[] pictures = model.getSmartPictures() != null ? model.getSmartPictures() : model.getPictures();
            picturesGrid.setVisibility(pictures == null ? View.GONE : View.VISIBLE);
            picturesAdapter.setPictures(pictures == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(pictures)));

            deleteBtn.setVisibility(model.isMyself() ? View.VISIBLE : View.GONE);
            chatBtn.setVisibility(model.isMyself() ? View.GONE : View.VISIBLE);
            // The call button needs another user's post and a non-empty mobile number, e.g.
            // someone else's post with an empty mobile shows chat but no call.
            callBtn.setVisibility(model.isMyself() || TextUtils.isEmpty(model.getMobile()) ? View.GONE : View.VISIBLE);
            praiseBtn.setText(model.isHasZan() ? "取消赞" : "赞");

            // An empty like string hides the like line; otherwise the names are shown after a
            // heart.
            String zans = model.getFriendsCircleZanListString();
            zanText.setText("♥ " + zans);
            zanText.setVisibility(zans.isEmpty() ? View.GONE : View.VISIBLE);

            bindComments(model, position);

            // The bar's visibility and its hint or text are set on every bind because the row may
            // be recycled from a post with a different state.
            commentBar.setVisibility(model.isCommenting() ? View.VISIBLE : View.GONE);
            if (model.isCommenting()) {
                commentEdit.setHint(replyComment == null ? "评论" : "回复" + replyComment.getUserName() + "：");
            } else {
                // The edit text is cleared on rows that are not commenting, so input typed into a
                // recycled bar is not carried over to another post.
                commentEdit.setText("");
            }

            userLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLogoImageClicked(model);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index at bind time, which is what removeItemAt expects when
                    // the owner removes the post.
                    if (listener != null) listener.onDeleteButtonClicked(model, position);
                }
            });
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCallButtonClicked(model);
                }
            });
            chatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onOnlineButtonClicked(model);
                }
            });
            praiseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onPraiseButtonClicked(model, position);
                }
            });
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null for the comment makes this a direct comment on the post rather
                    // than a reply.
                    startCommenting(model, null);
                }
            });
            sendCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = commentEdit.getText().toString().trim();
                    // The listener runs before the empty check, so it also receives empty text
                    // together with the current replyComment, and in that case the bar stays open.
                    if (listener != null) listener.onCommentButtonClicked(model, comment, replyComment, position);
                    if (!comment.isEmpty()) {
                        // 评论已提交，收起评论框
                        model.setCommenting(false);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /** 评论列表：“甲：内容”，回复为“甲 回复 乙：内容” */
        private void bindComments(final FriendCircleModel model, final int position) {
            // Comment views are rebuilt on every bind because a recycled layout may still hold
            // another post's comments.
            commentsLayout.removeAllViews();
            ArrayList<FriendsCircleCommentList> comments = model.getFriendsCircleCommentList();
            // A null or empty list hides the layout; a null list returns early, and an empty list
            // adds no views.
            commentsLayout.setVisibility(comments == null || comments.isEmpty() ? View.GONE : View.VISIBLE);
            if (comments == null) return;
            for (final FriendsCircleCommentList comment : comments) {
                TextView text = (TextView) View.inflate(context, R.layout.ly_friend_circle_comment_item, null);
                String name = comment.getUserName();
                // A reply header needs both a non-zero target id and a target name, e.g. target id
                // 0 with a name still shows as a plain comment.
                if (comment.getToUserId() != 0 && !TextUtils.isEmpty(comment.getToUserName()))
                    name += " 回复 " + comment.getToUserName();
                text.setText(name + "：" + comment.getContent());
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Authorship is decided by comparing user names with the stored user info,
                        // not ids. A match asks for confirmation before deleting, and any other
                        // comment starts a reply to it.
                        if (TextUtils.equals(comment.getUserName(), Preferences.getUserInfo().UserName)) {
                            DialogUtil.showConfirmAlertDialog(context, "确认删除该评论吗？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the post's row index, not the comment's index
                                    // within the post.
                                    if (listener != null) listener.onCommentDeleteClicked(comment, position);
                                }
                            });
                        } else {
                            // Replying reuses startCommenting, which opens this post's bar and
                            // sets replyComment so the hint names the comment's author.
                            startCommenting(model, comment);
                        }
                    }
                });
                commentsLayout.addView(text);
            }
        }
    }

    public interface OnFriendCircleEventsListener {
        /** 删除自己的说说 */
        void onDeleteButtonClicked(FriendCircleModel model, int position);

        /** 给发布者打电话 */
        void onCallButtonClicked(FriendCircleModel model);

        /** 和发布者聊天 */
        void onOnlineButtonClicked(FriendCircleModel model);

        /** 点赞或取消赞 */
        void onPraiseButtonClicked(FriendCircleModel model, int position);

        /** 发表评论；pComment不为null时是回复该评论 */
        void onCommentButtonClicked(FriendCircleModel model, String comment, FriendsCircleCommentList pComment, int position);

        /** 删除自己的评论 */
        void onCommentDeleteClicked(FriendsCircleCommentList comment, int position);

        /** 点头像：打开发布者的朋友圈 */
        void onLogoImageClicked(FriendCircleModel model);
    }
}
