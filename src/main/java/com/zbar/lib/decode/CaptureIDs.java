/*
 * Holds integer constants: one request code and five codes, from 0x100 to 0x104, named for focus,
 * decode and preview steps.
 */
package com.zbar.lib.decode;

public class CaptureIDs {
    public static final int REQUEST_CODE_SCAN_DEVICE = 0x0201;

    public static final int auto_focus = 0x100;
    public static final int decode = 0x101;
    public static final int decode_failed = 0x102;
    public static final int decode_succeeded = 0x103;
    public static final int restart_preview = 0x104;
}
