/*
 * Holds the views of one sim_item row. They are looked up by id once, when the holder is created,
 * so SimListAdapter can bind each row without searching the view tree again.
 */
package com.elnelor.ulovebb;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class SimViewHolder extends RecyclerView.ViewHolder {
    ImageView imgIcon;
    TextView textTitle;
    ImageView imgArrow;
    Button btnMark;
    ImageView imgMark;

    public SimViewHolder(View itemView) {
        super(itemView);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        textTitle = itemView.findViewById(R.id.textTitle);
        imgArrow = itemView.findViewById(R.id.imgArrow);
        btnMark = itemView.findViewById(R.id.btnMark);
        imgMark = itemView.findViewById(R.id.imgMark);
    }
}
