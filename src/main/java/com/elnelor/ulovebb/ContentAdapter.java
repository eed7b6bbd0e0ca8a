/*
 * Lists AIFuncInfo entries as rows with a title, a subtitle and an optional rounded thumbnail.
 * onBindViewHolder hides each view whose value is empty and shows it otherwise, and sets each
 * row's tag to its position so the one shared click listener can look the entry up. Entries are
 * added through either addItem form or removed all at once with clear.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AIFuncInfo;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {

    Context context;
    private LayoutInflater inflater;
    /**
     * Rows follow insertion order, and the tag given to a row is its index here.
     */
    private List<AIFuncInfo> itemList = new ArrayList<>();
    private View.OnClickListener mOnItemClickLitener;

    public ContentAdapter(Context thisC, View.OnClickListener onItemClickListener) {
        context = thisC;
        inflater = LayoutInflater.from(thisC);
        mOnItemClickLitener = onItemClickListener;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.imglist_item, parent, false);
        ContentViewHolder viewHolder = new ContentViewHolder(view);
        return viewHolder;
    }

    private static String defaultImage = "transport.png";

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        AIFuncInfo info = itemList.get(position);
        holder.textTitle.setText(info.title);
        holder.textSubtitle.setText(info.text);

        // Visibility is set in both branches because views are recycled; a row that hid its title
        // would otherwise stay hidden for the next entry bound to it.
        if (StrCls.isEmpty(info.title)) {
            holder.textTitle.setVisibility(View.GONE);
        }
        else {
            holder.textTitle.setVisibility(View.VISIBLE);
        }
        if (StrCls.isEmpty(info.text)) {
            holder.textSubtitle.setVisibility(View.GONE);
        }
        else {
            holder.textSubtitle.setVisibility(View.VISIBLE);
        }

        if (StrCls.isEmpty(info.imgName)) {
            holder.imgIcon.setVisibility(View.GONE);
        }
        else {
            holder.imgIcon.setVisibility(View.VISIBLE);
            holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // The thumbnail is requested at 160 by 160, stretched to the view by FIT_XY, and drawn
            // with corners rounded to a radius of 20.
            Bitmap b = anUtils.getThumbnail(info.imgName, 160, 160);
            if (b != null) {
                RoundedBitmapDrawable rdb = RoundedBitmapDrawableFactory.create(context.getResources(), b);
                rdb.setCornerRadius(20.0f);
                holder.imgIcon.setImageDrawable(rdb);
            }
            else {
                // No picture of a recycled row stays on this one.
                holder.imgIcon.setImageDrawable(null);
                System.out.println("noImage:" + info.imgName);
            }
        }


        // The click listener receives the row view and reads this position from its tag.
        holder.itemView.setTag(position);
        if (mOnItemClickLitener != null) {
            // A new listener is set on each bind; with no listener given to the constructor, rows
            // get none here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onClick(v);
                    }
                }
            });
        }
    }

    private void showImagePage(ImageView image, String fname) {
        Bitmap b = anUtils.getImageFileOrRes(fname);
        if (b != null) {
            System.out.println("showImage:" + fname);
            image.setImageBitmap(b);
            image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void clear() {
        itemList.clear();
    }

    public void addItem(AIFuncInfo info) {
        itemList.add(info);
    }

    public void addItem(String title, String text, String kind, String imgName) {
        // The kind is passed through as the third argument, and the fourth AIFuncInfo argument is
        // an empty string.
        AIFuncInfo info = new AIFuncInfo(title, text, kind, "", imgName);
        itemList.add(info);
    }
}
