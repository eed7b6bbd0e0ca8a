/*
 * Keeps a row's title, subtitle and icon views, looked up once by id when the holder is made. The
 * package-private fields let adapters in this package fill a recycled row without searching again.
 */
package com.elnelor.ulovebb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class ContentViewHolder extends RecyclerView.ViewHolder {
    TextView textTitle;
    TextView textSubtitle;
    ImageView imgIcon;

    public ContentViewHolder(View itemView) {
        super(itemView);
        textTitle = itemView.findViewById(R.id.textTitle);
        textSubtitle = itemView.findViewById(R.id.textSubtitle);
        imgIcon = itemView.findViewById(R.id.imgIcon);
    }
}
