/*
 * Stand-in for the phone's IR blaster: a Robolectric shadow of android.hardware.ConsumerIrManager
 * (Robolectric 4.18.1 has none). It has an emitter (unless told otherwise) and keeps every
 * transmission, carrier frequency and pattern, in the order sent. Used through
 * {@code @Config(shadows = ShadowConsumerIrManager.class)}; call reset() before each test, since
 * the state is shared by every manager the app looks up.
 */
package stubs.ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    /** One IR transmission: carrier frequency in Hz and the on/off pattern in microseconds. */
    public static final class Transmission {
        public final int frequency;
        public final int[] pattern;

        Transmission(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }

    private static final List<Transmission> SENT = Collections.synchronizedList(new ArrayList<Transmission>());
    private static volatile boolean hasEmitter = true;

    public static void reset() {
        SENT.clear();
        hasEmitter = true;
    }

    public static void setHasEmitter(boolean emitter) {
        hasEmitter = emitter;
    }

    /** What was sent so far, oldest first. */
    public static List<Transmission> transmissions() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** The framework constructor looks up the system service, which Robolectric doesn't have. */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        if (hasEmitter) {
            SENT.add(new Transmission(carrierFrequency, pattern.clone()));
        }
    }
}
