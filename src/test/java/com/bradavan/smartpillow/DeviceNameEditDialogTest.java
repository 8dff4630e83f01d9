/*
 * Shows the name dialog and records each listener call as "which text". It checks the button
 * labels, that OK hands on the typed name and dismisses, and that cancel and back each report
 * exactly once.
 */
package com.bradavan.smartpillow;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.bradavan.smartpillow.dialog.DeviceNameEditDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DeviceNameEditDialog: its name field and OK/cancel buttons. */
public class DeviceNameEditDialogTest extends AppTestSupport {

    @Test
    public void okHandsOnTheNameAndEachButtonReportsOnce() {
        List<String> got = new ArrayList<>();
        // Each call appends the button constant and the field text, so the final list shows both
        // the order and the count of calls.
        DialogInterface.OnClickListener onClick = (dialog, which) ->
                got.add(which + " " + ((DeviceNameEditDialog) dialog).getEditText().getText());

        // Given R.string.save, the OK button shows that string, "保存".
        DeviceNameEditDialog dialog = new DeviceNameEditDialog(app, R.string.save, onClick);
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("保存", ok.getText().toString());
        assertEquals("取消", cancel.getText().toString());
        // The negative button is rebound to the same listener so cancel taps are recorded.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel.getText(), onClick);
        EditText name = dialog.getEditText();
        assertEquals("设备名称", name.getHint().toString());
        name.setText("bedroom pillow");
        ok.performClick();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + " bedroom pillow]", got.toString());
        assertFalse(dialog.isShowing());

        // Without its own text the OK button says the default; cancel, by button or by back, reports once.
        DeviceNameEditDialog plain = new DeviceNameEditDialog(app, 0, onClick);
        plain.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onClick);
        plain.show();
        assertEquals("确定", plain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(plain.isShowing());
        plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(plain.isShowing());
        plain.show();
        // Back on a shown dialog dismisses it. The last assertion shows it is reported once as
        // BUTTON_NEGATIVE with the empty name.
        plain.onBackPressed();
        assertFalse(plain.isShowing());
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE + " bedroom pillow",
                DialogInterface.BUTTON_NEGATIVE + " ", DialogInterface.BUTTON_NEGATIVE + " "), got);
    }
}
