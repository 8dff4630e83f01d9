/*
 * Shows stored messages in a RecyclerView, each row with a date, a time and the content, on
 * alternating backgrounds. Rows are bound straight from the list given to the constructor.
 * removeAll and deleteMessage change that list and then refresh the whole view.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.db.MessageTable;
import com.bradavan.smartpillow.utils.DateUtils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    private List<MessageTable> messageList;

    public MessageAdapter(List<MessageTable> messageList) {
        this.messageList = messageList;
    }

    public void removeAll() {
        messageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageTable message = messageList.get(position);
        if (position%2==0){
            holder.mLayout.setBackgroundResource(R.drawable.set_item_background1);
        }else {
            holder.mLayout.setBackgroundResource(R.drawable.set_item_background2);
        }
        // getCtime is parsed as a long and multiplied by 1000 before formatting; a non-numeric
        // value throws NumberFormatException.
        holder.dateTv.setText(DateUtils.parseYMD(Long.parseLong(message.getCtime())*1000));
        holder.timeTv.setText(DateUtils.parseHMS(Long.parseLong(message.getCtime())*1000));
        holder.contentTv.setText(message.getContent());
    }

    public MessageTable getCurrentItem(int position) {
        return messageList.get(position);
    }

    public void deleteMessage(int position) {
        // Positions after the removed one shift down by one, which is why the whole list is
        // refreshed.
        messageList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageList != null ? messageList.size() : 0;
    }
}
