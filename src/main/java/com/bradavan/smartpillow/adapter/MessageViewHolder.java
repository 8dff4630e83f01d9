/*
 * Holds the views of one message row, looked up once when the row is created: the background
 * layout and the date, time and content text fields.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public View mLayout;
    public TextView dateTv, timeTv, contentTv;

    public MessageViewHolder(View itemView) {
        super(itemView);
        dateTv = (TextView) itemView.findViewById(R.id.datetv);
        timeTv = (TextView) itemView.findViewById(R.id.timetv);
        contentTv = (TextView) itemView.findViewById(R.id.contenttv);
        mLayout = itemView.findViewById(R.id.parent_layout);
    }
}
