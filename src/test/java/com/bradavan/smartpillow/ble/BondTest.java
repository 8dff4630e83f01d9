/*
 * Opens the bond screen from the settings tab while a bound pillow is connected, then checks its
 * two buttons. Connect returns to the main screen's detail tab. Cancel drops the link, updates the
 * stored device row and stops any reconnect.
 */
package com.bradavan.smartpillow.ble;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.db.DeviceTable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bond screen, opened from the settings tab's bind entry with a bound pillow. */
public class BondTest extends PillowTestSupport {

    /**
     * Kept in a field so the connect test can hand the follow-up intent to this same main screen.
     */
    private Activity main;

    /**
     * The pillow is already bound, so the bind entry opens the bond screen rather than a scan; the
     * screen shows the bound MAC.
     */
    private Activity bondScreen(Pillow pillow) throws Exception {
        main = mainScreen();
        connect(pillow);
        main.findViewById(R.id.menu_set).performClick();
        main.findViewById(R.id.bond_layout).performClick();
        Activity bond = follow(main);
        assertTrue(bond instanceof BondActivity_);
        assertEquals(MAC, ((TextView) bond.findViewById(R.id.deviceName)).getText().toString());
        return bond;
    }

    @Test
    public void connectReturnsToTheDetailTab() throws Exception {
        Activity bond = bondScreen(boundPillow());
        bond.findViewById(R.id.connect).performClick();
        // Connect starts the main screen instead of connecting in place.
        Intent next = shadowOf(bond).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // MainActivity_ is singleTask: the running main screen gets the intent
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, next));
        assertEquals(main.getString(R.string.left_menu_details),
                ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        // The bond screen closes itself after handing over.
        assertTrue(bond.isFinishing());
    }

    @Test
    public void cancelUnbindsAndDropsTheLink() throws Exception {
        Pillow pillow = boundPillow();
        Activity bond = bondScreen(pillow);
        bond.findViewById(R.id.canle).performClick();
        waitFor(() -> !pillow.connected() && bond.isFinishing());
        // The user's device row stays in the table, and after cancelling its type field is 2.
        DeviceTable device = new Select().from(DeviceTable.class).where("uid = ?", uid).executeSingle();
        assertEquals(2, (int) ReflectionHelpers.getField(device, "type"));
        // A fresh advertisement after cancelling must not cause a reconnect.
        pillow.advertise();
        settle();
        assertFalse("no reconnect to an unbound pillow", pillow.connected());
    }
}
