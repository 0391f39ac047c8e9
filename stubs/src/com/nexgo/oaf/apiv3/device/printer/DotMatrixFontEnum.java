// Stand-in for com.nexgo.oaf.apiv3.device.printer.DotMatrixFontEnum from the Nexgo SmartPOS SDK (no
// registry serves it). Only the values AllSuccessFragment names.
package com.nexgo.oaf.apiv3.device.printer;

public enum DotMatrixFontEnum {
    CH_SONG_20X20,
    CH_SONG_24X24,
    ASC_SONG_8X16,
    ASC_SONG_12X24,
    ASC_SONG_BOLD_16X24
}
