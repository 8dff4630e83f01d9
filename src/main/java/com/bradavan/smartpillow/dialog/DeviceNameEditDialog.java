/*
 * Shows a titleless custom dialog with a name EditText and its own OK and Cancel buttons, which
 * stand in for the stock dialog buttons. The constructor inflates the layout and routes both
 * button clicks to this object. It then registers the caller's listener as the positive one
 * through setButton. onClick calls the stored listener or cancel(), and always dismisses
 * afterwards. Callers read the typed name through getEditText.
 */
package com.bradavan.smartpillow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bradavan.smartpillow.R;

public class DeviceNameEditDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface {
    private Button mBtOk, mBtCancel;
    private EditText mName;
    private android.content.DialogInterface.OnClickListener mBtOkListener;
    private android.content.DialogInterface.OnClickListener mBtCancelListener;

    public DeviceNameEditDialog(Context context,
                                int okStrResid, DialogInterface.OnClickListener listener) {
        super(context, R.style.Theme_CustomDialog);
        /* Use no title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Use this layout */
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_device_name_edit, null);

        mName = (EditText) v.findViewById(R.id.name);
        mBtOk = (Button) v.findViewById(R.id.ok);
        mBtCancel = (Button) v.findViewById(R.id.cancel);

        /* attach the click event for OK button */
        mBtOk.setOnClickListener(this);
        /* attach the click event for Cancel button */
        mBtCancel.setOnClickListener(this);

        // An okStrResid of 0 or less falls back to R.string.dialog_button_ok. Only the positive
        // button is set up here, so Cancel keeps the layout's text and has no listener until
        // setButton is called with BUTTON_NEGATIVE.
        setButton(DialogInterface.BUTTON_POSITIVE, context
                .getString(okStrResid > 0 ? okStrResid
                        : R.string.dialog_button_ok), listener);
        /* Use this content view */
        setContentView(v);

    }


    public void dismiss() {
        super.dismiss();
    }

    /**
     * Returns the layout's own buttons for BUTTON_POSITIVE and BUTTON_NEGATIVE; any other index,
     * such as BUTTON_NEUTRAL, gives null.
     */
    public Button getButton(int index) {
        if (index == DialogInterface.BUTTON_POSITIVE)
            return mBtOk;
        else if (index == DialogInterface.BUTTON_NEGATIVE)
            return mBtCancel;
        return null;
    }

    public EditText getEditText() {
        return mName;
    }

    /**
     * On Cancel, cancel() runs the negative listener and closes the dialog before dismiss() is
     * reached. On OK with no listener set, the dialog just closes.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ok && mBtOkListener != null)
            mBtOkListener.onClick(this, BUTTON_POSITIVE);
        else if (v.getId() == R.id.cancel)
            cancel();
        dismiss();
    }

    /**
     * The negative listener is notified before the base cancel, so it runs while the dialog is
     * still showing.
     */
    public void cancel() {
        if (mBtCancelListener != null)
            mBtCancelListener.onClick(this, BUTTON_NEGATIVE);
        super.cancel();
    }

    public void setButton(int buttonId, int textId,
                          android.content.DialogInterface.OnClickListener listener) {
        setButton(buttonId,
                getContext().getResources().getString(textId), listener);
    }

    /**
     * Only the positive and negative ids change anything; text and listener are stored on the
     * custom buttons and fields, not in the platform's button slots.
     */
    public void setButton(int buttonId, CharSequence text,
                          android.content.DialogInterface.OnClickListener listener) {
        if (buttonId == BUTTON_POSITIVE) {
            mBtOk.setText(text);
            mBtOkListener = listener;
        }
        if (buttonId == BUTTON_NEGATIVE) {
            mBtCancel.setText(text);
            mBtCancelListener = listener;
        }
    }

}
