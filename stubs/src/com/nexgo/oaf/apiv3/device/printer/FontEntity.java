// Stand-in for com.nexgo.oaf.apiv3.device.printer.FontEntity from the Nexgo SmartPOS SDK (no registry
// serves it). Only the two constructors AllSuccessFragment calls; it just holds the values.
package com.nexgo.oaf.apiv3.device.printer;

public class FontEntity {
    private final DotMatrixFontEnum chFont;
    private final DotMatrixFontEnum ascFont;
    private final boolean zoomX;
    private final boolean zoomY;

    public FontEntity(DotMatrixFontEnum chFont, DotMatrixFontEnum ascFont) {
        this(chFont, ascFont, false, false);
    }

    public FontEntity(DotMatrixFontEnum chFont, DotMatrixFontEnum ascFont, boolean zoomX, boolean zoomY) {
        this.chFont = chFont;
        this.ascFont = ascFont;
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }
}
