/*
 * Feeds a RecyclerView a list of rows, each a SIM_ITEM_INFO built by the addItem overloads or
 * addMarkItem, and binds each row to a SimViewHolder inflated from R.layout.sim_item.
 * onBindViewHolder sets the row's title, text colour, icon, arrow, optional mark button and the
 * highlight for the row whose position equals selectedItem. Row views and mark buttons carry their
 * position as a tag, so the item listener and the button listener can tell which row was tapped.
 * clear and the add methods call no notify method, so a refresh after them has to come from the
 * caller. setItemIndex, setItemIcon and setItemButton do call notifyDataSetChanged.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public class SimListAdapter extends RecyclerView.Adapter<SimViewHolder> {

    private LayoutInflater inflater;
    private List<SIM_ITEM_INFO> itemList = new ArrayList<SIM_ITEM_INFO>();
    private View.OnClickListener mOnItemClickLitener;
    private View.OnClickListener mOnButtonClickLitener = null;
    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    private int selectedItem = -1; // 记录当前选中的Item位置

    /**
     * When true, titles get a 1-based prefix: position 0 with text "A" shows "1. A".
     */
    public boolean showNum = false;
    /**
     * Only matters for rows without an icon: true keeps the icon's space (INVISIBLE), false
     * removes it (GONE).
     */
    public boolean showIcon = true;

    public SimListAdapter(Context context, View.OnClickListener itemlitener){
        inflater = LayoutInflater.from(context);
        this.mOnItemClickLitener = itemlitener;
    }

    @NonNull
    @Override
    public SimViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.sim_item, viewGroup, false);
        SimViewHolder holder = new SimViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SimViewHolder holder, int position) {
        Bitmap bm;
        SIM_ITEM_INFO info = itemList.get(position);

        String title = info.text;
        if(showNum){
            title = String.format("%d. %s", position+1, info.text);
        }
        holder.textTitle.setText(title);
        // The colour is only set when a name is given, so a reused holder otherwise keeps the
        // colour from the row it showed before.
        if(!StrCls.isEmpty(info.color)){
            int color = getTextColor(info.color);
            holder.textTitle.setTextColor(color);
        }
        // The initial VISIBLE is always overwritten: with no icon, the slot is either hidden with
        // its space kept or removed, depending on showIcon.
        if(StrCls.isEmpty(info.icon)){
            int visable = View.VISIBLE;
            if(!showIcon){
                visable = View.GONE;
            }else{
                visable = View.INVISIBLE;
            }
            holder.imgIcon.setVisibility(visable);
        }else{
            // Dots become underscores before the lookup, so "star.png" is looked up as "star_png".
            String imgFile = info.icon.replaceAll("\\.", "_");
            bm = anUtils.getImageFileOrRes(imgFile);
            holder.imgIcon.setImageBitmap(bm);
            holder.imgIcon.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so titles stay aligned across rows.
        int visable = info.arrow ? View.VISIBLE : View.INVISIBLE;
        holder.imgArrow.setVisibility(visable);

        // 设置数据
        if(!StrCls.isEmpty(info.btnImage)){
            // The mark button is only set up when btnImage is non-empty; otherwise a reused holder
            // keeps the text, image and listener of an earlier row.
            holder.btnMark.setText(info.btnText);
            bm = anUtils.getImageFileOrRes(info.btnImage);
            holder.imgMark.setImageBitmap(bm);
            // The position tag lets the single button listener tell rows apart. The listener field
            // is read at click time, so setButtonClickLitener also works after rows are bound.
            holder.btnMark.setTag(position);
            holder.btnMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnButtonClickLitener!=null){
                        mOnButtonClickLitener.onClick(v);
                    }
                }
            });
        }
        holder.itemView.setTag(position);
        if(position==selectedItem){
            // Alpha 0x60 over pure blue gives the translucent highlight. Every other row is reset
            // to white because holders are reused.
            holder.itemView.setBackgroundColor(0x600000FF);//半透明
            holder.itemView.setSelected(true);
        }else{  // the row's own white, as the layout gives it
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.itemView.setSelected(false);
        }
        // The item listener comes only from the constructor, so either every row gets a click
        // handler or none does.
        if(mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickLitener!=null){
                        mOnItemClickLitener.onClick(v);
                    }
                }
            });
        }
    }

    // Maps a color name to an ARGB text color; unknown names give white
    private int getTextColor(String color){
        int textcolor = Color.WHITE;
        if(StrCls.isEquals(color, "blue")){
            textcolor = 0xFF007AFF;
        }else if(StrCls.isEquals(color, "red")){
            textcolor = 0xFFFF3B30;
        }else if(StrCls.isEquals(color, "orange")){
            textcolor = 0xFFF0A33D;
        }
        return textcolor;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
    /**
     * Does not notify the view.
     */
    public void clear(){
        itemList.clear();
    }
    public void addItem(String text, String icon, String color, boolean arrow, String btnImage, String btnText){
        SIM_ITEM_INFO info = new SIM_ITEM_INFO();
        info.text = text;
        info.icon = icon;
        info.color = color;
        info.arrow = arrow;
        info.btnImage = btnImage;
        info.btnText = btnText;
        itemList.add(info);
    }
    /**
     * Empty btnImage and btnText make onBindViewHolder skip the mark-button setup for this row.
     */
    public void addItem(String text, String icon, String color, boolean arrow){
        SIM_ITEM_INFO info = new SIM_ITEM_INFO();
        info.text = text;
        info.icon = icon;
        info.color = color;
        info.arrow = arrow;
        info.btnImage = "";
        info.btnText = "";
        itemList.add(info);
    }
    /**
     * The arrow defaults to shown.
     */
    public void addItem(String text, String icon, String color){
        addItem(text, icon, color, true);
    }
    /**
     * Mark rows have no icon, colour or arrow. They take the mark-button path when image is
     * non-empty, because image becomes btnImage.
     */
    public void addMarkItem(String text, String image){
        addItem(text, "", "", false, image, "");
    }
    /**
     * Highlights the row at index on the next bind. -1 or an index past the end leaves no row
     * highlighted.
     */
    public void setItemIndex(int index){
        try {
            this.selectedItem = index;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectedItem = index;
    }
    /**
     * index must be a valid position, or List.get throws IndexOutOfBoundsException.
     */
    public void setItemIcon(int index, String icon){
        itemList.get(index).icon = icon;
        notifyDataSetChanged();
    }
    public void setItemButton(int index, String image, String title){
        itemList.get(index).btnImage = image;
        itemList.get(index).btnText = title;
        notifyDataSetChanged();
    }
    // 设置监听器
    public void setButtonClickLitener(View.OnClickListener litener) {
        // Passing null makes the mark button's clicks do nothing, because its handler checks the
        // field when clicked.
        this.mOnButtonClickLitener = litener;
    }
}
