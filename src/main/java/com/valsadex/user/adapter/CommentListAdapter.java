/*
 * Lists comments, each with an avatar, a user name, a star rating and text, and shows only the
 * first two unless the list is spread. While row 0 is bound it shows the longest comment among the
 * visible ones and keeps a reference to its text view. When the last visible row is bound, that
 * saved view is set back to item 0's own text.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.EvaluationData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<EvaluationData> comments;
    private boolean isSpread = false;
    /**
     * The image loader is the library's global instance; the options show the same placeholder
     * while loading, on failure and for an empty URI, and cache images in memory and on disk.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.supplier_default)
            .showImageOnFail(R.drawable.supplier_default)
            .showImageForEmptyUri(R.drawable.supplier_default).cacheInMemory(true)
            .cacheOnDisk(true).build();
    /**
     * The text view of the row 0 built most recently, kept so it can be reset when the last
     * visible row is bound.
     */
    private TextView firstContentText;
    /**
     * Counts how often row 0 has been built since the last setSpread call.
     */
    private int numFlushTextView = 0;

    public CommentListAdapter(Context context)
    {
        this.context = context;
    }

    public void setComments(ArrayList<EvaluationData> comments)
    {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Changes how many comments are shown, clears the row 0 counter and redraws.
     */
    public void setSpread(boolean spread)
    {
        this.isSpread = spread;
        numFlushTextView = 0;
        notifyDataSetChanged();
    }

    /**
     * For example, 5 comments give a count of 2 when collapsed and 5 when spread, while 2 or fewer
     * comments always give their full count.
     */
    @Override
    public int getCount()
    {
        if (comments != null)
        {
            //当展开或者评论数不超过2条时，返回全部评论
            if (isSpread || comments.size() <= 2)
            {
                return comments.size();
            } else//否则只返回前两条评论
            {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (comments != null)
        {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new view is inflated on every call and convertView is ignored, so no row state carries
        // over between binds.
        convertView = View.inflate(context, R.layout.ly_comment_list_item, null);
        ImageView userLogo = convertView.findViewById(R.id.userLogo);
        TextView userNameText = convertView.findViewById(R.id.userName);
        TextView contentText = convertView.findViewById(R.id.commentText);
        RatingBar ratingBar = convertView.findViewById(R.id.ratingBar);

        EvaluationData eval = (EvaluationData) getItem(position);
        imageLoader.displayImage(eval.getDoorPictureThum100(), userLogo, options);
        userNameText.setText(eval.getUserName());
        ratingBar.setRating(eval.getStar());

        //第0项先显示字数最多的评论
        if (position == 0)
        {
            int maxLength = 0;
            int maxPosition = 0;
            for (int i = 0; i < getCount(); i++)
            {
                int len = ((EvaluationData) getItem(i)).getContent().length();
                if (maxLength < len)
                {
                    maxLength = len;
                    maxPosition = i;
                }
            }
            contentText.setText(((EvaluationData) getItem(maxPosition)).getContent());
            numFlushTextView++;
            firstContentText = contentText;
        } else
        {
            contentText.setText(eval.getContent());
        }

        //显示到最后一项时，恢复第一条评论原先的内容
        if (firstContentText != null && position == getCount() - 1)
        {
            firstContentText.setText(((EvaluationData) getItem(0)).getContent());
        }

        return convertView;
    }
}
