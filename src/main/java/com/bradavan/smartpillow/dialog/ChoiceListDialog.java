/*
 * Dialog without a title that lists strings; a tap passes the choice to the caller's listener and
 * then closes the dialog.
 */
package com.bradavan.smartpillow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 列表选择对话框：点击一项后回调并关闭
 */
public class ChoiceListDialog extends Dialog {

    public ChoiceListDialog(Context context, ArrayList<String> list,
                            final AdapterView.OnItemClickListener listener) {
        // The title feature has to be requested before setContentView adds the content, so this
        // call comes first.
        super(context);
        /* Use no title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ListView listView = new ListView(context);
        // Uses the platform's one-line item layout; the position in the callback indexes this same
        // list.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before dismiss, so it still gets the tap while the
                // dialog is showing.
                listener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        setContentView(listView);
    }
}
