package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.internal.TaskRunner;
import com.pax.poslink.poslink.POSLinkCreator;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * POSLINK Printer Wrapper
 */

public class POSLinkPrinter {

    /**
     * General Printer cut mode
     */
    public interface CutMode {
        public static final int DO_NOT_CUT = -1;
        public static final int FULL_PAPER_CUT = 0;
        public static final int PARTIAL_PAPER_CUT = 1;
    }

    /**
     * General Printer gray level
     */
    public interface GreyLevel {
        public static final int STANDARD = 1;
        public static final int TWO_LAYER_THERMAL = 3;
        public static final int HIGHER_TWO_LAYER_THERMAL = 4;
        /**
         * The percentage bounds range from 50 to 500, while the levels above run from 1 to 4;
         * setGray passes any value through unchecked.
         */
        public static final int HIGHEST_PERCENTAGE = 500;
        public static final int LOWEST_PERCENTAGE = 50;
        public static final int DEFAULT = HIGHER_TWO_LAYER_THERMAL;
    }

    /**
     * General Print Status class
     */
    public interface PrinterStatus {
        /**
         * The print status is success
         */
        public static final int SUCCESS = 0;
        /**
         * The printer is busy, current printer is printing
         */
        public static final int BUSY = 1;
        /**
         * Out of paper
         */
        public static final int OUT_OF_PAPER = 2;
        /**
         * The format of print data packet erron
         */
        public static final int PRINT_DATA_PACKET_ERROR = 3;
        /**
         * Printer malfunctions
         */
        public static final int MALFUNCTIONS = 4;
        /**
         * Printer over heats
         */
        public static final int OVER_HEATS = 8;
        /**
         * Printer voltage is too low
         */
        public static final int VOLTAGE_IS_TOO_LOW = 9;
        /**
         * Printing is unfinished
         */
        public static final int UNFINISHED = 240;
        /**
         * Cut jam error(only support:E500, E800)
         */
        public static final int CUT_JAM_ERROR = 250;
        /**
         * Cover open error(only suppont: E500, E800, 5K600, SK800)
         */
        public static final int COVER_OPEN_ERROR = 251;
        /**
         * The printer has not installed font library
         */
        public static final int NOT_INSTALLED_FONT_LIBRARY = 252;
        /**
         * Data package is too long
         */
        public static final int DATA_PACKAGE_IS_TOO_LONG = 254;
    }

    /**
     * General recommend print width
     */
    public interface RecommendWidth {
        int A920_RECOMMEND_WIDTH = 404;

        int A920Pro_RECOMMEND_WIDTH = 404;

        int A930_RECOMMEND_WIDTH = 404;

        int E500_RECOMMEND_WIDTH = 576;

        int E600_RECOMMEND_WIDTH = 404;

        int E700_RECOMMEND_WIDTH = 576;

        int E800_RECOMMEND_WIDTH = 576;

        int A80_RECOMMEND_WIDTH = 404;

        int SK600_RECOMMEND_WIDTH = 576;

        int SK700_RECOMMEND_WIDTH = 576;

        int SK800_RECOMMEND_WIDTH = 576;

        Map<String, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<String, Integer>() {
            {
                put("A920", A920_RECOMMEND_WIDTH);
                put("A920Pro", A920Pro_RECOMMEND_WIDTH);
                put("A930", A930_RECOMMEND_WIDTH);
                put("E500", E500_RECOMMEND_WIDTH);
                put("E600", E600_RECOMMEND_WIDTH);
                put("E700", E700_RECOMMEND_WIDTH);
                put("E800", E800_RECOMMEND_WIDTH);
                put("A80", A80_RECOMMEND_WIDTH);
                put("SK600", SK600_RECOMMEND_WIDTH);
                put("SK700", SK700_RECOMMEND_WIDTH);
                put("SK800", SK800_RECOMMEND_WIDTH);
            }
        };
    }

    public static class PrintDataFormatter {

        private StringBuilder builder = new StringBuilder();

        public PrintDataFormatter() {
        }

        public PrintDataFormatter(String printData) {
            builder.append(printData);
        }

        /**
         * add left alignment mode format
         */
        public PrintDataFormatter addLeftAlign() {
            builder.append("\\L");
            return this;
        }

        /**
         * add center mode format
         */
        public PrintDataFormatter addCenterAlign() {
            builder.append("\\C");
            return this;
        }

        /**
         * add right alignment mode format
         */
        public PrintDataFormatter addRightAlign() {
            builder.append("\\R");
            return this;
        }

        /**
         * add Bar code format
         */
        public PrintDataFormatter addBarcode(int xAxis, int yAxis, String value) {
            // A barcode is written as "\$BARD,x,y,length,value"; the length is the character count
            // of value, so "1234" at 10,20 becomes "\$BARD,10,20,4,1234".
            builder.append("\\$BARD").append(",").append(xAxis).append(",").append(yAxis).append(",")
                    .append(value.length()).append(",").append(value);
            return this;
        }

        /**
         * add small font format
         */
        public PrintDataFormatter addSmallFont() {
            builder.append("\\1");
            return this;
        }

        /**
         * add invert font format
         */
        public PrintDataFormatter addInvert() {
            builder.append("\\I");
            return this;
        }

        /**
         * add normal font format
         */
        public PrintDataFormatter addNormalFont() {
            builder.append("\\2");
            return this;
        }

        /**
         * add big font format
         */
        public PrintDataFormatter addBigFont() {
            builder.append("\\3");
            return this;
        }

        /**
         * add date format
         */
        public PrintDataFormatter addDate() {
            builder.append("\\$Date");
            return this;
        }

        /**
         * add header format
         */
        public PrintDataFormatter addHeader() {
            builder.append("\\$Header");
            return this;
        }

        /**
         * add sn format
         */
        public PrintDataFormatter addSN() {
            builder.append("\\$SN#");
            return this;
        }

        /**
         * add disclaimer format
         */
        public PrintDataFormatter addDisclaimer() {
            builder.append("\\$Disclaimer");
            return this;
        }

        /**
         * add trailer format
         */
        public PrintDataFormatter addTrailer() {
            builder.append("\\$Trailer");
            return this;
        }

        /**
         * add time format
         */
        public PrintDataFormatter addTime() {
            builder.append("\\$Time");
            return this;
        }

        /**
         * add print content for print data builder
         *
         * @param content the content to append
         */
        public PrintDataFormatter addContent(String content) {
            builder.append(content);
            return this;
        }

        /**
         * add new line for print data builder
         */
        public PrintDataFormatter addLineSeparator() {
            builder.append("\n");
            return this;
        }

        /**
         * build and return the content
         *
         * @return the content string.
         */
        public String build() {
            return builder.toString();
        }

        /**
         * clear the formatter content.
         */
        public void clear() {
            builder.delete(0, builder.length());
        }

        /**
         * clear and reset the formatter content to final request.
         *
         * @param formattedData the string for formatter
         */
        public void set(String formattedData) {
            clear();
            builder.append(formattedData);
        }

    }


    /**
     * a list which names models that use full paper cut by default.
     */
    private static final List<String> cutModels = Arrays.asList("E500", "E800");

    /**
     * get the default cut mode.
     * cut mode depends on device model.
     *
     * @return the default cut mode.
     */
    private int getDefaultCutMode() {
        // Only E500 and E800 cut the full paper by default; all other models default to no cut.
        return cutModels.contains(Build.MODEL) ? CutMode.FULL_PAPER_CUT : CutMode.DO_NOT_CUT;
    }

    private static POSLinkPrinter instance;
    private Context context;

    private int gray = GreyLevel.DEFAULT;
    private int printWidth;

    private Typeface typeface;

    private POSLinkPrinter(Context context) {
        this.context = context;
    }

    /**
     * Only the application context is kept, so the singleton holds no Activity; later calls return
     * the first instance whatever context they pass.
     */
    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * cut printer paper
     *
     * @param cutMode the cut mode should be {@link CutMode}
     */
    public int cutPaper(int cutMode) {
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);
        // Stays -1 when the reflection call fails before returning a code, or when the exception
        // has no readable exceptionCode.
        int code = -1;
        try {
            Object printManager = getPrintManager(context);
            code = (int) printManager.getClass()
                    .getMethod("prnCutPaper", int.class)
                    .invoke(printManager, cutMode);
            if (code != 0) {
                LogStaticWrapper.getLog().e("cut paper fail:" + code);
            }
        } catch (Exception e) {
            try {
                // The cause is the SDK exception thrown inside invoke; its byte exceptionCode is
                // mapped through ERROR_CODE_MSG_MAP.
                byte exceptionCode = getExceptionCode(e.getCause());
                String tip = "Cut paper error";
                if (ERROR_CODE_MSG_MAP.containsKey((int) exceptionCode)) {
                    tip = ERROR_CODE_MSG_MAP.get((int) exceptionCode);
                } else {
                    LogStaticWrapper.getLog().e("CutPaper Error:" + exceptionCode);
                }
                LogStaticWrapper.getLog().e("CutPaper Error:" + tip + ", Error Message: " + ProcessResult.CODE_MSG_MAP.get(tip));
                code = exceptionCode;
            } catch (Exception exp) {
                code = -1;
            }
        }
        return code;
    }

    /**
     * get recommend print width of current device
     *
     * @return pixel
     */
    public int getRecommendWidth() {
        // A model missing from MODEL_MAP_RECOMMEND_WIDTH falls back as in formatAndPrint: 576 for
        // names starting with "E", else 404.
        Integer width = RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
        return width != null ? width : Build.MODEL.startsWith("E") ? 576 : 404;
    }

    /**
     * get printer status
     *
     * @return PrinterStatus
     */
    public int getStatus() {
        byte status = 0;
        try {
            Object printManager = getPrintManager(context);
            // The status comes back as a byte, so codes above 127 such as 240 to 254 turn negative
            // after this cast.
            status = (byte) printManager.getClass()
                    .getMethod("prnStatus")
                    .invoke(printManager);
        } catch (Exception e) {
            // On any failure the status stays 0, which reads as SUCCESS to callers.
            e.printStackTrace();
        }
        return status;
    }

    /**
     * print with formatted string
     *
     * @param trxContent formatted print string
     * @param listener result callback
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     */
    public void print(String trxContent, PrintListener listener, boolean... isBlock) {
        this.print(trxContent, null, listener, isBlock);
    }

    private void startPrinter() throws Exception {
        Object printManager = getPrintManager(context);
        //start print
        printManager.getClass().getMethod("prnStart").invoke(printManager);
        long startTime = System.currentTimeMillis();
        //set max wait time to 3000 ms.
        while (System.currentTimeMillis() - startTime < 3000 && getStatus() == PrinterStatus.BUSY) {
            //wait while the printer is busy
            SystemClock.sleep(100);
        }
    }

    /**
     * set the grey level for printer
     *
     * @param gray the grey level of the printer
     */
    public void setGray(int gray) {
        this.gray = gray;
        LogStaticWrapper.getLog().v("Grey:" + gray);
        try {
            Object printManager = getPrintManager(context);
            printManager.getClass()
                    .getMethod("prnSetGray", int.class)
                    .invoke(printManager, gray);
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * set the print width of the bitmap <br>
     *
     * @param printWidth width in pixels
     */
    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
        LogStaticWrapper.getLog().v("PrintWidth:" + printWidth);
        // Only logs a warning; any value is still stored, and 0 or less makes text printing use
        // the model width.
        if (printWidth < 100) {
            Log.w("POSLinkPrinter", "your print width may be too small");
        }
    }

    /**
     * set the typeface which is used for print
     *
     * @param typeface the typeface
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * print with formatted string
     *
     * If getRecommendWidth is not proper to print, you can setPrintWidth
     * Recommended Width:
     *    A920/E600/A930 404px
     *    E800/E700/E500 576px
     * @param trxContent formatted print string
     * @param commSetting comm setting used to print through POSLink when there is no built-in printer
     * @param listener result callback
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     */
    public void print(final String trxContent, final CommSetting commSetting, final PrintListener listener, boolean... isBlock) {
        print(trxContent, getDefaultCutMode(), commSetting, listener, isBlock);
    }

    /**
     * print with formatted string
     *
     * @param trxContent formatted print string
     * @param listener result callback
     * @param cutMode the cut mode should be {@link CutMode}
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     */
    public void print(String trxContent, int cutMode, PrintListener listener, boolean...isBlock) {
        print(trxContent, cutMode, null, listener, isBlock);
    }

    /**
     * print with formatted string
     *
     * the printer bitmap width depends on device, like follows.
     * E800: 576 pixel
     * A920Pro: 404 pixel
     * To get the printer bitmap width, you can call {@link #getRecommendWidth}.
     * If it's too small to print this printer bitmap, you can call {@link #setPrintWidth(int)} to set a proper width.
     *
     * @param trxContent formatted print string
     * @param cutMode the cut mode should be {@link CutMode}
     * @param commSetting comm setting used to print through POSLink when there is no built-in printer
     * @param listener result callback
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     */
    public void print(final String trxContent, final int cutMode, final CommSetting commSetting, final PrintListener listener, boolean... isBlock) {
        // No flag or false runs the task on the single print thread; only an explicit true hands
        // it to TaskRunner.
        boolean runOnExecutor = isBlock.length == 0 || !isBlock[0];
        // POSLink results are posted back to the caller's looper when it has one and the print
        // runs on the print thread; a blocking print already runs on the caller's thread.
        final Handler handler = runOnExecutor && Looper.myLooper() != null ? new Handler() : null;
        Runnable printTask = new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().v("pre lock: " + this);
                // printLock is static, so every print, text or bitmap and from any caller, runs
                // one at a time.
                synchronized (printLock) {
                    LogStaticWrapper.getLog().v("acquire lock: " + this);
                    // The latch holds printLock until the listener has been called, so the next
                    // job cannot start while a POSLink result posted to the handler is still
                    // pending.
                    final CountDownLatch latch = new CountDownLatch(1);
                    POSLinkPrinter.this.formatAndPrint(trxContent, cutMode, commSetting, new PrintListener() {
                        @Override
                        public void onSuccess() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onError(ProcessResult result) {
                            if (listener != null) {
                                listener.onError(result);
                            }
                            latch.countDown();
                        }
                    }, handler);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        Thread.currentThread().interrupt();
                    }
                    notifyLock();
                    printLock.notifyAll();
                }
            }
        };
        if (runOnExecutor) {
            executor.execute(printTask);
        } else {
            TaskRunner.getInstance().run(printTask);
        }
    }

    private void formatAndPrint(String trxContent, int cutMode, CommSetting commSetting, PrintListener listener,
            Handler handler) {

        // Null and "" both end here with code 209912 and nothing is sent to the printer.
        if (TextUtils.isEmpty(trxContent)) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print string is empty"));
            return;
        }

        LogStaticWrapper.getLog().v("formatPrintStr len:" + trxContent.length() + "; cutMode:" + cutMode + "; Has commSetting:" + (commSetting != null) + " DeviceModel:" + Build.MODEL);

        // The built-in printer always takes priority; the comm setting is only used on devices
        // without one.
        if (PrinterChecker.hasBuiltInPrinter(context)) {
            // An explicit setPrintWidth value above 0 wins; otherwise the model table is used, and
            // unknown models fall back by their first letter: 576 for names starting with "E",
            // else 404.
            Integer defaultPrintWidth = printWidth > 0 ? Integer.valueOf(printWidth) : RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
            if (defaultPrintWidth == null) {
                if (Build.MODEL.startsWith("E")) {
                    defaultPrintWidth = 576;
                } else {
                    defaultPrintWidth = 404;
                }
            }
            try {
                Bitmap printBg = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(trxContent), defaultPrintWidth, typeface);
                printBitmap(printBg, cutMode, listener);
            } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException exe) {
                LogStaticWrapper.getLog().exceptionLog(exe);
                // Both parse errors and barcode format errors report the same code, 209918.
                listener.onError(new ProcessResult("209918"));
            }
            return;
        }

        if (commSetting != null) {
            // print through POSLink with the given comm setting
            printViaPoslink(trxContent, commSetting, listener, handler);
        } else {
            // With no built-in printer and no comm setting there is nowhere to print, so 209900 is
            // reported.
            listener.onError(new ProcessResult("209900"));
        }
    }

    private void printViaPoslink(final String trxContent, CommSetting commSetting,
            final PrintListener listener, Handler handler) {
        final ManageRequest request = new ManageRequest();
        request.TransType = request.ParseTransType("PRINTER");
        request.PrintData = trxContent;
        PosLink poslink = POSLinkCreator.createPoslink(context);
        poslink.ManageRequest = request;
        poslink.SetCommSetting(commSetting);
        // ProcessTrans blocks this print thread until the terminal answers; only the callback is
        // moved to the handler.
        final ProcessTransResult result = poslink.ProcessTrans();
        final Runnable processViaPoslinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (result.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                    listener.onSuccess();
                } else {
                    listener.onError(new ProcessResult(result.Code.name(), result.Msg));
                }
            }
        };
        if (handler != null) {
            handler.post(processViaPoslinkRunnable);
        } else {
            processViaPoslinkRunnable.run();
        }
    }

    /**
     * print bitmap with default cut mode.
     * the printer bitmap width depends on device, like follows.
     * E800: 576 pixel
     * A920Pro: 404 pixel
     * To get the printer bitmap width, you can call {@link #getRecommendWidth}.
     * If it's too small to print this printer bitmap, you can call {@link #setPrintWidth(int)} to set a proper width.
     *
     * @param printBg printer bitmap
     * @param listener result callback
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     *
     */
    public void print(Bitmap printBg, PrintListener listener, boolean... isBlock) {
        this.print(printBg, getDefaultCutMode(), listener, isBlock);
    }

    /**
     * print bitmap with default cut mode.
     * the printer bitmap width depends on device, like follows.
     * E800: 576 pixel
     * A920Pro: 404 pixel
     * To get the printer bitmap width, you can call {@link #getRecommendWidth}.
     * If it's too small to print this printer bitmap, you can call {@link #setPrintWidth(int)} to set a proper width.
     *
     * @param printBg printer bitmap
     * @param listener result callback
     * @param alignment alignment mode, 1: center, 2: right, others: unchanged
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     *
     */
    public void print(Bitmap printBg, PrintListener listener, int alignment, boolean...isBlock) {
        int cutMode = getDefaultCutMode();
        print(printBg, cutMode, listener, alignment, isBlock);
    }

    /**
     * print bitmap with default cut mode on the print thread.
     *
     * @param printBg printer bitmap
     * @param listener result callback
     */
    public void print(Bitmap printBg, PrintListener listener) {
        print(printBg, getDefaultCutMode(), listener, new boolean[]{false});
    }

    /*
     * pre printing logic judgement like alignment, null judgement.
     */
    public void print(Bitmap printBg, int cutMode, PrintListener listener, int alignment, boolean... isBlock) {
        if (printBg == null) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }

        switch (alignment) {
            case 1: {
                // setPrintWidth is not used for this padding.
                printBg = toGrayCentered(printBg, getRecommendWidth());
                break;
            }
            case 2: {
                printBg = toGrayRightAligned(printBg, getRecommendWidth());
                break;
            }
        }
        this.print(printBg, cutMode, listener, isBlock);
    }

    /*
     * print bitmap.
     */
    private void printBitmap(Bitmap printBg, int cutMode, PrintListener listener) {
        LogStaticWrapper.getLog().v("Start Print: w=" + printBg.getWidth() + ", h=" + printBg.getHeight() + "; CutMode:" + cutMode);
        try {
            // Order matters: init resets the printer, then gray is set again because init may
            // clear it, the cut is preset, then the bitmap is queued and printing started.
            initPrinter();
            setGray(gray);
            // get PrintManager instance
            Object printManager = getPrintManager(context);
            // look up the bitmap print method
            Method printMethod = printManager.getClass().getMethod("prnBitmap", Bitmap.class);
            // preset the cut mode only when the device reports one
            if (getCutMode() != -1) {
                presetCutPaper(cutMode);
            }
            printMethod.invoke(printManager, printBg);
            startPrinter();
            LogStaticWrapper.getLog().v("Print Success...");
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception exp) {
            try {
                // Reflection wraps the SDK exception, so its exceptionCode is read from the cause;
                // if that fails the fallback "Printer Init" error is reported instead.
                String message = getPrintErrorMessage(exp.getCause());
                if (listener != null) {
                    listener.onError(new ProcessResult(message));
                }
            } catch (Exception ignored) {
                exp.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(exp);
                if (listener != null) {
                    listener.onError(new ProcessResult("Printer Init", "Printer Init Fail"));
                }
            }
        }
    }

    private void notifyLock() {
        LogStaticWrapper.getLog().v("notify lock");
    }

    private static final Object printLock = new Object();

    /**
     * print bitmap.
     * if need to print centered bitmap as normal print data, you can call toGrayCentered method to conver.
     *
     * @param printBg printer bitmap
     * @param cutMode cut mode, should be {@link CutMode}
     * @param listener result callback
     * @param isBlock true: run the print task through the internal task runner instead of the print thread.
     *
     */
    public synchronized void print(final Bitmap printBg, final int cutMode, final PrintListener listener, boolean...isBlock) {
        // A null bitmap is reported straight away on the caller's thread, and throws
        // NullPointerException if the listener is also null.
        if (printBg == null) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }
        boolean runOnExecutor = isBlock.length == 0 || !isBlock[0];
        Runnable printTask = new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().v("pre bitmap lock: " + this);
                synchronized (printLock) {
                    LogStaticWrapper.getLog().v("acquire bitmap lock: " + this);
                    final CountDownLatch latch = new CountDownLatch(1);
                    POSLinkPrinter.this.printBitmap(printBg, cutMode, new PrintListener() {
                        @Override
                        public void onSuccess() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onError(ProcessResult result) {
                            if (listener != null) {
                                listener.onError(result);
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        Thread.currentThread().interrupt();
                    }
                    notifyLock();
                    printLock.notifyAll();
                }
            }
        };
        if (runOnExecutor) {
            executor.execute(printTask);
        } else {
            TaskRunner.getInstance().run(printTask);
        }
    }

    private void presetCutPaper(int cutMode) throws Exception {
        Object printManager = getPrintManager(context);
        printManager.getClass()
                .getMethod("prnPresetCutPaper", int.class)
                .invoke(printManager, cutMode);
    }

    //init printer
    private void initPrinter() throws Exception {
        Object printManager = getPrintManager(context);
        printManager.getClass().getMethod("prnInit").invoke(printManager);
    }

    private int getCutMode() {
        int cutMode = -1;//-1 means not support
        try {
            Object printManager = getPrintManager(context);
            cutMode = (int) printManager.getClass().getMethod("prnGetCutMode").invoke(printManager);

        } catch (Exception e) {
            //keep -1 when the call fails
        }
        return cutMode;
    }

    /**
     * The PrintManager class comes from a dex loaded at run time, so every printer call here goes
     * through reflection by method name.
     */
    private static Object getPrintManager(Context context) throws Exception {
        ClassLoader sdkClassLoader = NeptuneBase.loadDex(context);
        Method getInstance = sdkClassLoader.loadClass("com.pax.api.PrintManager").getMethod("getInstance");
        return getInstance.invoke(null);
    }

    /**
     * Reads the public byte field exceptionCode; a throwable without it throws
     * NoSuchFieldException to the caller.
     */
    private static byte getExceptionCode(Throwable e) throws NoSuchFieldException, IllegalAccessException {
        Class<?> exceptionClazz = e.getClass();
        Field codeField = exceptionClazz.getField("exceptionCode");
        return codeField.getByte(e);
    }

    private static String getPrintErrorMessage(Throwable error) throws NoSuchFieldException, IllegalAccessException {
        String errorMessage = "Printer Error";
        byte exceptionCode = getExceptionCode(error);
        if (ERROR_CODE_MSG_MAP.containsKey((int) exceptionCode)) {
            errorMessage = ERROR_CODE_MSG_MAP.get((int) exceptionCode);
        } else {
            LogStaticWrapper.getLog().e("Print Error:" + exceptionCode);
        }
        LogStaticWrapper.getLog().e("Print Error:" + errorMessage);
        return errorMessage;
    }

    static Bitmap toGrayRightAligned(Bitmap bmpOriginal, int paperWidth) {
        int height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(paperWidth, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the colours to gray before drawing onto the white page.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        paint.setColor(Color.WHITE);
        c.drawRect(0, 0, paperWidth, bmpOriginal.getHeight(), paint);
        paint = new Paint();
        paint.setColorFilter(f);

        // A bitmap wider than the paper gets a negative x and is cut off on the left; centering
        // cuts it evenly on both sides.
        c.drawBitmap(bmpOriginal, paperWidth - bmpOriginal.getWidth(), 0, paint);
        return bmpGrayscale;
    }

    static Bitmap toGrayCentered(Bitmap bmpOriginal, int paperWidth) {
        int height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(paperWidth, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        paint.setColor(Color.WHITE);
        c.drawRect(0, 0, paperWidth, bmpOriginal.getHeight(), paint);
        paint = new Paint();
        paint.setColorFilter(f);

        // Integer division rounds the offset down; a 300-pixel image on 404 starts at x = 52.
        c.drawBitmap(bmpOriginal, (paperWidth - bmpOriginal.getWidth()) / 2, 0, paint);
        return bmpGrayscale;
    }

    /**
     * make signature point data to bitmap
     *
     * @param signatureString signature points, "x,y" pairs separated by '^'
     * @return signature bitmap picture, or null if the data is invalid
     */
    public static Bitmap convertSignDataToBitmap(String signatureString) {
        Bitmap signatureBitmap = null;
        try {
            // split takes a regex, so the '^' separator has to be escaped; the limit -1 keeps a
            // trailing empty piece, which the loops below leave out.
            String[] array = signatureString.split("\\^", -1);
            //sign picture data must have at least 2 entries
            if (array.length <= 1) {
                LogStaticWrapper.getLog().e("Sign Data is Invalid.");
                return null;
            }

            //x coordinates of the points
            List<Integer> xPoints = new ArrayList<Integer>(array.length);
            //y coordinates of the points
            List<Integer> yPoints = new ArrayList<Integer>(array.length);
            // The last '^' entry is never read, here or in the drawing loop; with "1,2^3,4^" the
            // trailing empty piece is the one dropped, but with "1,2^3,4" the point "3,4" is
            // dropped.
            for (int i = 0; i < array.length - 1; i++) {
                try {
                    String pointString = array[i];
                    int index = pointString.indexOf(",");
                    String xPoint = pointString.substring(0, index);
                    String yPoint = pointString.substring(index+1);
                    // A y value of 65535 marks a pen-up (break between strokes) and is left out of
                    // the bounding box, so it cannot stretch the bitmap to 65535 pixels tall.
                    if (Integer.parseInt(yPoint) == 65535) {
                        continue;
                    }
                    xPoints.add(Integer.parseInt(xPoint));
                    yPoints.add(Integer.parseInt(yPoint));

                } catch (Exception e) {
                    //skip the malformed point
                }
            }
            Collections.sort(yPoints);
            Collections.sort(xPoints);

            // When every point was a pen-up or malformed, zeros are added so the offsets and size
            // below still resolve; the result is a 21x21 white bitmap rather than null.
            if (xPoints.isEmpty()){
                for (int i = 0; i < array.length - 1; i++) {
                    yPoints.add(0);
                    xPoints.add(0);
                }

            }
            int xOffset = xPoints.get(0);
            int yOffset = yPoints.get(0);
            // Width covers the span of x values plus one pixel, plus a 10-pixel margin on each
            // side; for x from 5 to 104 the width is 104 - 5 + 1 + 20 = 120.
            int width = xPoints.get(xPoints.size() - 1) - xOffset + 1 + 20;
            int height = yPoints.get(yPoints.size() - 1) - yOffset + 1 + 20;

            signatureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            signatureBitmap.eraseColor(Color.WHITE);

            Point fromPoint = new Point();
            Point toPoint = new Point();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // set paint width
            paint.setStrokeWidth(2);
            Canvas canvas = new Canvas();
            canvas.setBitmap(signatureBitmap);
            // Each step draws a segment from entry i-1 to entry i, and a pen-up at either end
            // skips that segment, so separate strokes are not joined.
            for (int i = 1; i < array.length - 1; i++) {
                String pointString = array[i - 1];
                int index = pointString.indexOf(",");
                int yPoint = Integer.parseInt(pointString.substring(index+1));
                if (yPoint == 65535) {
                    continue;
                }
                int xPoint = Integer.parseInt(pointString.substring(0, index));

                // Shifting by 10 - xOffset puts the smallest x at pixel 10, the left margin
                // matching the +20 in the width.
                fromPoint.x = min(xPoint + 10 - xOffset, 65535);
                fromPoint.y = min(yPoint + 10 - yOffset, 65535);

                String nextPointString = array[i];
                int nextIndex = array[i].indexOf(",");
                int nextY = Integer.parseInt(nextPointString.substring(nextIndex+1));
                if (nextY == 65535) {
                    continue;
                }
                int nextX = Integer.parseInt(nextPointString.substring(0, nextIndex));

                toPoint.x = min(nextX + 10 - xOffset, 65535);
                toPoint.y = min(nextY + 10 - yOffset, 65535);

                canvas.drawLine(fromPoint.x, fromPoint.y, toPoint.x, toPoint.y, paint);
            }
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            LogStaticWrapper.getLog().e("Sign Data is Invalid.");
            signatureBitmap = null;
        }

        return signatureBitmap;
    }

    private static int min(int x, int y) {
        return x <= y ? x : y;
    }

    /**
     * general Print Listener
     */
    public interface PrintListener {
        /**
         * Print success
         */
        void onSuccess();

        /**
         * Print failure
         *
         * @param result the failure result
         */
        void onError(ProcessResult result);
    }

    /**
     * create print thread
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("POSLinkPrintThread");
            return thread;
        }
    });

    /**
     * print error code map
     */
    public static final Map<Integer, String> ERROR_CODE_MSG_MAP = new HashMap<Integer, String>(16) {
        {
            put(PrinterStatus.SUCCESS, "000000");
            put(PrinterStatus.BUSY, "209903");
            put(PrinterStatus.OUT_OF_PAPER, "209904");
            put(PrinterStatus.PRINT_DATA_PACKET_ERROR, "209905");
            put(PrinterStatus.MALFUNCTIONS, "209906");
            put(PrinterStatus.OVER_HEATS, "209907");
            put(PrinterStatus.VOLTAGE_IS_TOO_LOW, "209908");
            put(97, "209915");
            put(21, "209916");
            put(16, "209917");
            put(-0x10, "209909");
            put(-0x04, "209910");
            put(-0x02, "209911");
            put(-0x05, "209913");
            put(-0x06, "209914");
            put(99, "200099");
            put(98, "200098");
            put(101, "200101");
            put(100, "200100");
            put(102, "200102");
        }
    };

    /**
     * printer error status map
     */
    public static final Map<Integer, String> STATU_CODE_MSG_MAP = new HashMap<Integer, String>() {
        {
            put(PrinterStatus.SUCCESS, "Success");
            put(PrinterStatus.BUSY, "Printer is busy");
            put(PrinterStatus.OUT_OF_PAPER, "Out of paper");
            put(PrinterStatus.PRINT_DATA_PACKET_ERROR, "The format of print data packet erron");
            put(PrinterStatus.MALFUNCTIONS, "Printer malfunctions");
            put(PrinterStatus.OVER_HEATS, "Printer over heats");
            put(PrinterStatus.VOLTAGE_IS_TOO_LOW, "Printer voltage is too low");
            put(PrinterStatus.UNFINISHED, "Printing is unfinished");
            put(PrinterStatus.CUT_JAM_ERROR, "Cut jam error(only support:E500, E800)");
            put(PrinterStatus.COVER_OPEN_ERROR, "Cover open error(only suppont: E500, E800, 5K600, SK800)");
            put(PrinterStatus.NOT_INSTALLED_FONT_LIBRARY, "The printer has not installed font library");
            put(PrinterStatus.DATA_PACKAGE_IS_TOO_LONG, "Data package is too long");
        }
    };

    /**
     * Same model names as the width table; a model missing from one list but present in the other
     * would print with the fallback width.
     */
    public static final List<String> SUPPORT_PRINT_DEVICE_MODEL = Arrays.asList("A920", "A920Pro", "A930", "A80",
            "E500", "E600", "E700", "E800", "SK600", "SK700", "SK800");
}
