package com.zalneno.vms.utils;

/**
 * ESC/POS commands for the receipt printer.
 */
public class PrinterCommands {
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    public static final byte[] ESC_CANCEL_BOLD = {0x1B, 0x45, 0x00};
    public static final byte[] FEED_LINE = {0x0A};
    /**
     * GS V 66 0: feed to the cutter and cut.
     */
    public static final byte[] FEED_PAPER_AND_CUT = {0x1D, 0x56, 66, 0x00};
}
