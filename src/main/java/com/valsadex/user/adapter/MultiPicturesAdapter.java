/*
 * Drives a grid of picture URLs loaded through the Universal Image Loader, with an optional
 * trailing add cell and optional delete buttons on each picture. The two flags change getCount and
 * each cell's visibility. The adapter only reports delete taps by position to its listener and
 * never edits pictures itself, so the owner has to update the list and call setPictures.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.R;

import java.util.ArrayList;

/**
 * 多图网格：每张图片一格，可带删除按钮；setShowAddBtn(true)时最后一格是添加按钮（位置等于图片数）
 */
public class MultiPicturesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so that getCount works before any list is set.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    private boolean showAddBtn;
    private boolean showDeleteBtn;
    private OnItemBtnsClickListener onItemBtnsClickListener;

    public MultiPicturesAdapter(Context context) {
        this.context = context;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public void setShowAddBtn(boolean showAddBtn) {
        this.showAddBtn = showAddBtn;
        notifyDataSetChanged();
    }

    public void setShowDeleteBtn(boolean showDeleteBtn) {
        this.showDeleteBtn = showDeleteBtn;
        notifyDataSetChanged();
    }

    public void setOnItemBtnsClickListener(OnItemBtnsClickListener listener) {
        this.onItemBtnsClickListener = listener;
    }

    @Override
    public int getCount() {
        // For example, 3 pictures with the add cell give 4 cells, and 0 pictures give one cell
        // that is just the add button.
        return pictures.size() + (showAddBtn ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no backing item, so getItem returns null at position pictures.size().
        return position < pictures.size() ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the item layout's size parameters
            // apply inside the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.ly_multi_pictures_item, parent, false);
        }
        ImageView imgView = convertView.findViewById(R.id.imgView);
        View addText = convertView.findViewById(R.id.addText);
        View deleteBtn = convertView.findViewById(R.id.deleteBtn);
        // isAdd is true from position pictures.size() on. All three views get their visibility set
        // on every bind because a recycled cell can switch between the picture and add roles.
        boolean isAdd = position >= pictures.size();
        addText.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        imgView.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        deleteBtn.setVisibility(!isAdd && showDeleteBtn ? View.VISIBLE : View.GONE);
        if (!isAdd) {
            ImageLoader.getInstance().displayImage(pictures.get(position), imgView);
            // position is captured per bind, so the listener reports the index this cell was last
            // bound to.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnsClickListener != null) {
                        onItemBtnsClickListener.onDeleteBtnClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    public interface OnItemBtnsClickListener {
        void onDeleteBtnClick(int position);
    }
}
