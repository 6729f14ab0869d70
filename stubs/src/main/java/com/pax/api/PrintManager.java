/*
 * Stand-in for the terminal's device library: the thermal printer with a cutter. It keeps the bitmaps it is given,
 * prints them at 800 dot rows a second (busy meanwhile), cuts as preset, and runs out of paper when told; the
 * public fields show what it holds.
 */
package com.pax.api;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintManager {
    private static final PrintManager INSTANCE = new PrintManager();
    private static final byte STATUS_OK = 0, STATUS_BUSY = 1, STATUS_OUT_OF_PAPER = 2;
    private static final int ROWS_PER_SECOND = 800;

    /** Bitmaps queued since prnInit and not yet printed, and everything printed so far. */
    public final List<Bitmap> queued = new ArrayList<>();
    public final List<Bitmap> printed = new ArrayList<>();
    /** Gray level; cut mode preset for the end of the next print (-1 = none); cuts made (0 = full, 1 = partial). */
    public int gray;
    public int presetCut = -1;
    public final List<Integer> cuts = new ArrayList<>();
    public boolean outOfPaper;
    private long busyUntil;

    public static PrintManager getInstance() {
        return INSTANCE;
    }

    public synchronized void prnInit() {
        queued.clear();
        presetCut = -1;
    }

    public synchronized void prnSetGray(int level) {
        gray = level;
    }

    /** The printer has a cutter (-1 would tell there is none); it cuts fully unless told otherwise. */
    public synchronized int prnGetCutMode() {
        return 0;
    }

    public synchronized void prnPresetCutPaper(int mode) throws PrinterException {
        if (mode != -1) {
            checkCutMode(mode);
        }
        presetCut = mode;
    }

    public synchronized void prnBitmap(Bitmap bitmap) throws PrinterException {
        if (bitmap == null) {
            throw new PrinterException(98);
        }
        queued.add(bitmap);
    }

    public synchronized void prnStart() throws PrinterException {
        if (outOfPaper) {
            throw new PrinterException(STATUS_OUT_OF_PAPER);
        }
        if (System.currentTimeMillis() < busyUntil) {
            throw new PrinterException(STATUS_BUSY);
        }
        int rows = 0;
        for (Bitmap bitmap : queued) {
            rows += bitmap.getHeight();
        }
        busyUntil = System.currentTimeMillis() + rows * 1000L / ROWS_PER_SECOND;
        printed.addAll(queued);
        queued.clear();
        if (presetCut != -1) {
            cuts.add(presetCut);
        }
    }

    public synchronized byte prnStatus() {
        if (outOfPaper) {
            return STATUS_OUT_OF_PAPER;
        }
        return System.currentTimeMillis() < busyUntil ? STATUS_BUSY : STATUS_OK;
    }

    public synchronized int prnCutPaper(int mode) throws PrinterException {
        checkCutMode(mode);
        cuts.add(mode);
        return 0;
    }

    private static void checkCutMode(int mode) throws PrinterException {
        if (mode != 0 && mode != 1) {
            throw new PrinterException(98);
        }
    }
}
