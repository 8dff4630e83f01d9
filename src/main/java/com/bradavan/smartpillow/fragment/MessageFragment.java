/*
 * Shows the current user's stored messages in a vertical RecyclerView and lets a long press delete
 * one after a confirmation dialog. Once the views are bound, initFragment loads every MessageTable
 * row for the current user's uid into a new MessageAdapter. A long press on a row opens
 * showDeleteDialog, whose confirm button deletes the record by its ctime and then tells the
 * adapter to drop that position. The inflated view is kept in contentView, so when the view is
 * made again the same one is handed back.
 */
package com.bradavan.smartpillow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.carbs.android.library.MDDialog;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.adapter.MessageAdapter;
import com.bradavan.smartpillow.adapter.MessageViewHolder;
import com.bradavan.smartpillow.db.MessageTable;
import com.bradavan.smartpillow.recyclerlistener.OnRecyclerItemClickListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class MessageFragment extends Fragment {

    /**
     * Set in onAttach and used later to build the layout manager and the delete dialog, so it is
     * only valid once the fragment is attached.
     */
    private Context mContext;
    private MainActivity mActivity;
    private View contentView;


    @ViewById(R.id.message_lv)
    RecyclerView mRecyclerView;
    private MessageAdapter messageAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls return the cached view instead
        // of building a new one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return contentView;
    }

    @AfterViews
    void initFragment() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A long press on any row opens the delete confirmation for that row's view holder. The
        // view is reused when it is made again, so the listener is added only the first time,
        // before any adapter exists.
        if (messageAdapter == null) {
            mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener<MessageViewHolder>(mRecyclerView) {
                @Override
                public void onLongClick(final MessageViewHolder vh) {
                    super.onLongClick(vh);
                    showDeleteDialog(vh);
                }
            });
        }
        // The list is read again each time the view is set up, and a new adapter replaces any
        // earlier one. The stored rows therefore show as they are at that moment.
        List<MessageTable> messageList = MessageTable.getAll(SmartPillowApplication.getInstance().getCurrentUser().getUid());
        messageAdapter=new MessageAdapter(messageList);
        mRecyclerView.setAdapter(messageAdapter);
    }

    private void showDeleteDialog(final MessageViewHolder vh) {
        String[] messages = {getString(R.string.are_you_sure_delete_message)};
        new MDDialog.Builder(mContext)
                .setMessages(messages)
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's adapter position is read when confirm is pressed, not when
                        // the dialog opened. The record is first removed from storage by its
                        // ctime, and then the adapter is asked to delete the same position.
                        MessageTable message=messageAdapter.getCurrentItem(vh.getAdapterPosition());
                        MessageTable.deleteMessage(message.getCtime());
                        messageAdapter.deleteMessage(vh.getAdapterPosition());
                    }
                })
                .setWidthMaxDp(600)
                .setShowTitle(false)
                .setContentViewClickable(false)
                .setShowButtons(true)
                .create()
                .show();
    }
}
