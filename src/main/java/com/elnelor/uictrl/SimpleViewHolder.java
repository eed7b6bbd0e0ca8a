/*
 * Keeps a row's title and page TextViews, looked up once by id when the holder is made, so
 * rebinding a recycled row needs no search.
 */
package com.elnelor.uictrl;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ulovebb.R;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    TextView textTitle;
    TextView textPage;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        textTitle = itemView.findViewById(R.id.textTitle);
        textPage = itemView.findViewById(R.id.textPage);
    }
}
