/*
 * Shows a list of rows, each with a title and a page label, backed by strings packed as
 * title|page|bookId. The addItem overloads build those strings, onBindViewHolder splits them back
 * into the two text views and a tag, and getItemTitle reads the first field for a position. Every
 * row shares the one click listener given to the constructor, and the row's tag carries the bookId
 * to it.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.ulovebb.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    private LayoutInflater inflater;
    /**
     * Each entry holds three fields joined by |; for example addItem("Intro", "12", 7) stores
     * "Intro|12|7".
     */
    private List<String> itemList = new ArrayList<>();
    private View.OnClickListener mOnItemClickLitener;

    public SimpleAdapter(Context context, View.OnClickListener onItemClickListener) {
        inflater = LayoutInflater.from(context);
        mOnItemClickLitener = onItemClickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.simple_item, parent, false);
        SimpleViewHolder viewHolder = new SimpleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        String[] item = StrCls.splitString(itemList.get(position),"|",3);
        holder.textTitle.setText(item[0]);
        holder.textTitle.setTag(item[2]);
        holder.textPage.setText(item[1]);

        // The bookId string is the tag on both the title view and the whole row, so a click
        // handler reading v.getTag() gets it.
        holder.itemView.setTag(item[2]);
        if (mOnItemClickLitener != null) {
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

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void addItem(String title, String page, int bookId) {
        String str = String.format("%s|%s|%d",title,page,bookId);
        itemList.add(str);
    }

    public void addItem(String title, int bookId) {
        // The page field is left empty, so addItem("Intro", 7) stores "Intro||7" with nothing
        // between the two separators.
        String str = String.format("%s||%d",title,bookId);
        itemList.add(str);
    }

    public String getItemTitle(int position) {
        String[] item = StrCls.splitString(itemList.get(position),"|",3);
        return item[0];
    }
}
