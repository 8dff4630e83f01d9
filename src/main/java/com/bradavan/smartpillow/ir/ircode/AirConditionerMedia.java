package com.bradavan.smartpillow.ir.ircode;

/**
 * IR codes for the air conditioner: "cool, set temperature" frames as durations in microseconds,
 * alternating mark (on) and space (off) and starting with a mark, for a 38 kHz carrier.
 * <p>
 * Frame: leader mark 4400, space 4400; then bytes A, B, C, each sent as the byte and then its
 * bitwise complement, most significant bit first, a 1 bit being mark 540 + space 1620 and a 0 bit
 * mark 540 + space 540; then a stop mark 540. The frame is sent twice, with a 5220 space between.
 * A = 0xB2 (address), B = 0xBF (fan/mode byte), C = temperature nibble in the high four bits and
 * the cool mode (0x0) in the low four.
 */
public class AirConditionerMedia {

    private static final int MIN_TEMP = 17;
    private static final int MAX_TEMP = 30;

    private static final int LEADER_MARK = 4400;
    private static final int LEADER_SPACE = 4400;
    private static final int BIT_MARK = 540;
    private static final int ONE_SPACE = 1620;
    private static final int ZERO_SPACE = 540;
    private static final int FRAME_GAP = 5220;

    private static final int ADDRESS = 0xB2;
    private static final int FAN_MODE = 0xBF;
    private static final int MODE_COOL = 0x0;

    /** Temperature nibbles of the cool mode for 17 … 30 °C; 1110 is the fan-only code. */
    private static final int[] TEMP_NIBBLES = {0, 1, 3, 2, 6, 7, 5, 4, 12, 13, 9, 8, 10, 11};

    /**
     * The pattern that sets the air conditioner to cool at temp degrees, temp clamped into
     * 17..30. The temperature nibble comes from TEMP_NIBBLES: 17 gives 0000, 18 0001, 27 1001, 28
     * 1000 and 30 1011.
     */
    public static int[] getTempIrCode(int temp) {
        int tempNibble = TEMP_NIBBLES[Math.max(MIN_TEMP, Math.min(MAX_TEMP, temp)) - MIN_TEMP];
        int[] bytes = {ADDRESS, FAN_MODE, (tempNibble << 4) | MODE_COOL};

        // One frame: leader (2) + 3 bytes and their complements (6 * 8 bits * 2) + stop mark (1).
        int frameLength = 2 + 6 * 8 * 2 + 1;
        int[] pattern = new int[frameLength * 2 + 1];
        int pos = writeFrame(pattern, 0, bytes);
        pattern[pos++] = FRAME_GAP;
        writeFrame(pattern, pos, bytes);
        return pattern;
    }

    private static int writeFrame(int[] pattern, int pos, int[] bytes) {
        pattern[pos++] = LEADER_MARK;
        pattern[pos++] = LEADER_SPACE;
        for (int value : bytes) {
            pos = writeByte(pattern, pos, value);
            pos = writeByte(pattern, pos, ~value & 0xFF);
        }
        pattern[pos++] = BIT_MARK;
        return pos;
    }

    private static int writeByte(int[] pattern, int pos, int value) {
        for (int bit = 7; bit >= 0; bit--) {
            pattern[pos++] = BIT_MARK;
            pattern[pos++] = ((value >> bit) & 1) == 1 ? ONE_SPACE : ZERO_SPACE;
        }
        return pos;
    }
}
