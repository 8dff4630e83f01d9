package com.bradavan.smartpillow.ir;

import android.content.Context;

/**
 * The app's handle on the phone's IR blaster: a thin wrapper around the system service
 * android.hardware.ConsumerIrManager.
 */
public class ConsumerIrManager {

    private final android.hardware.ConsumerIrManager mService;

    private ConsumerIrManager(android.hardware.ConsumerIrManager service) {
        mService = service;
    }

    /** A wrapper of the system IR service, or null when the phone has no such service. */
    public static ConsumerIrManager getSupportConsumerIrManager(Context context) {
        android.hardware.ConsumerIrManager service = (android.hardware.ConsumerIrManager)
                context.getSystemService(Context.CONSUMER_IR_SERVICE);
        return service == null ? null : new ConsumerIrManager(service);
    }

    public boolean hasIrEmitter() {
        return mService.hasIrEmitter();
    }

    /**
     * Sends a pattern of alternating on/off durations in microseconds, starting with on, at
     * carrierFrequency Hz.
     */
    public void transmit(int carrierFrequency, int[] pattern) {
        mService.transmit(carrierFrequency, pattern);
    }
}
