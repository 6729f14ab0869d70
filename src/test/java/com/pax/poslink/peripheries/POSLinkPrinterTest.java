package com.pax.poslink.peripheries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.pax.api.PrintManager;
import com.pax.poslink.CommSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CardTerminal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POSLinkPrinterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PrintManager printer = PrintManager.getInstance();
    private final POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(app);
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final POSLinkPrinter.PrintListener listener = new POSLinkPrinter.PrintListener() {
        @Override
        public void onSuccess() {
            results.add("OK");
        }

        @Override
        public void onError(ProcessResult result) {
            results.add(result.getCode());
        }
    };

    @Before
    public void setUp() {
        ShadowBuild.setModel("A920");
        printer.printed.clear();
        printer.outOfPaper = false;
        posLinkPrinter.setPrintWidth(0);
    }

    @Test
    public void textPrintsAsABitmapOfThePaperWidthWithItsLinesAligned() {
        String receipt = new POSLinkPrinter.PrintDataFormatter()
                .addCenterAlign().addBigFont().addContent("RECEIPT").addLineSeparator()
                .addLeftAlign().addNormalFont().addContent("SALE").addRightAlign().addContent("$10.00")
                .addLineSeparator().addLineSeparator()
                .addSmallFont().addSN().build();
        posLinkPrinter.print(receipt, listener, true);

        assertEquals("OK", results.poll());
        Bitmap page = printer.printed.get(0);
        assertEquals(404, page.getWidth());
        List<int[]> lines = darkBands(page);
        assertEquals(3, lines.size());
        int[] title = lines.get(0);
        assertTrue(Math.abs(title[2] - (403 - title[3])) < 8);
        assertTrue(lines.get(1)[2] < 8 && lines.get(1)[3] > 395);
        assertTrue(lines.get(2)[2] > 250 && lines.get(2)[3] > 395);
        assertTrue(lines.get(2)[0] - lines.get(1)[1] > 24);
    }

    @Test
    public void barcodeTagsPrintDecodableBarcodes() throws Exception {
        posLinkPrinter.print(new POSLinkPrinter.PrintDataFormatter().addCenterAlign()
                .addBarcode(2, 1, "POS-0001").addLineSeparator()
                .addBarcode(7, 8, "https://pos.example/r/1").build(), listener, true);

        assertEquals("OK", results.poll());
        Bitmap page = printer.printed.get(0);
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)));
        TreeSet<String> found = new TreeSet<>();
        for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image)) {
            found.add(result.getBarcodeFormat() + " " + result.getText());
        }
        assertEquals("[CODE_128 POS-0001, QR_CODE https://pos.example/r/1]", found.toString());
    }

    @Test
    public void aLongQrCodePrintsAtThePaperWidth() throws Exception {
        String content = "https://pos.example/receipt?store=0042&lane=07&ticket=000123456789&total=12.50&sig=abcdef0123456789";
        posLinkPrinter.print(new POSLinkPrinter.PrintDataFormatter().addBarcode(7, 8, content).build(), listener, true);

        assertEquals("OK", results.poll());
        Bitmap page = printer.printed.get(0);
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels))));
        assertEquals(content, result.getText());
    }

    @Test
    public void bitmapPrintsGrayCenteredOrRightAligned() {
        Bitmap logo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        posLinkPrinter.print(logo, listener, 1, true);
        posLinkPrinter.print(logo, listener, 2, true);

        assertEquals("[OK, OK]", results.toString());
        int[] centered = darkBands(printer.printed.get(0)).get(0);
        int[] right = darkBands(printer.printed.get(1)).get(0);
        assertEquals("152-251", centered[2] + "-" + centered[3]);
        assertEquals("304-403", right[2] + "-" + right[3]);
        int gray = printer.printed.get(0).getPixel(200, 10);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
    }

    @Test
    public void bitmapCentersOnAModelMissingFromTheWidthTable() {
        ShadowBuild.setModel("X990");
        Bitmap logo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        posLinkPrinter.print(logo, listener, 1, true);

        assertEquals("[OK]", results.toString());
        int[] centered = darkBands(printer.printed.get(0)).get(0);
        assertEquals("152-251", centered[2] + "-" + centered[3]);
    }

    @Test
    public void withoutAPrinterTheTextGoesToTheTerminal() throws Exception {
        ShadowBuild.setModel("A35");
        CommSetting terminal = new CommSetting();
        terminal.setType("TCP");
        terminal.setDestIP("127.0.0.1");
        terminal.setDestPort(String.valueOf(CardTerminal.start(0)));
        terminal.setTimeOut("30000");
        String receipt = new POSLinkPrinter.PrintDataFormatter().addCenterAlign().addContent("TERMINAL COPY").build();

        // blocking, on this looper thread: the result comes before print returns
        posLinkPrinter.print(receipt, terminal, listener, true);
        assertEquals("OK", results.poll());
        // on the print thread: the result is posted to this thread's looper
        posLinkPrinter.print("AGAIN", terminal, listener);
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("OK", results.poll());
        List<String> printed = CardTerminal.printed();
        assertEquals(receipt, printed.get(printed.size() - 2));
        assertEquals("AGAIN", printed.get(printed.size() - 1));
    }

    @Test
    public void printerAndPrintDataErrorsReachOnError() throws Exception {
        printer.outOfPaper = true;
        posLinkPrinter.print("\\CRECEIPT", listener);
        assertEquals("209904", results.poll(10, TimeUnit.SECONDS));
        printer.outOfPaper = false;

        posLinkPrinter.print(new POSLinkPrinter.PrintDataFormatter().addBarcode(6, 1, "GRID").build(), listener, true);
        posLinkPrinter.print("\\$BARD,2,1,9,SHORT", listener, true);
        posLinkPrinter.print("\\QUIT", listener, true);
        posLinkPrinter.print("", listener, true);
        ShadowBuild.setModel("A35");
        posLinkPrinter.print("NOWHERE", listener, true);
        assertEquals("[209918, 209918, 209918, 209912, 209900]", results.toString());
        assertTrue(printer.printed.isEmpty());
    }

    @Test
    public void grayWidthCutAndStatusReachThePrinter() {
        posLinkPrinter.setGray(POSLinkPrinter.GreyLevel.STANDARD);
        posLinkPrinter.setPrintWidth(576);
        posLinkPrinter.print("\\3TOTAL\n\n\n\n", POSLinkPrinter.CutMode.PARTIAL_PAPER_CUT, listener, true);

        assertEquals("OK", results.poll());
        assertEquals(576, printer.printed.get(0).getWidth());
        assertEquals(POSLinkPrinter.GreyLevel.STANDARD, printer.gray);
        assertEquals(POSLinkPrinter.PrinterStatus.SUCCESS, posLinkPrinter.getStatus());
        assertEquals(0, posLinkPrinter.cutPaper(POSLinkPrinter.CutMode.FULL_PAPER_CUT));
        assertEquals("[1, 0]", printer.cuts.subList(printer.cuts.size() - 2, printer.cuts.size()).toString());
        assertEquals(98, posLinkPrinter.cutPaper(7));
        printer.outOfPaper = true;
        assertEquals(POSLinkPrinter.PrinterStatus.OUT_OF_PAPER, posLinkPrinter.getStatus());
        assertEquals(404, posLinkPrinter.getRecommendWidth());
    }

    @Test
    public void signaturePointsBecomeSeparateStrokes() {
        Bitmap sign = POSLinkPrinter.convertSignDataToBitmap("10,10^60,10^0,65535^10,40^60,40^");

        assertEquals(71, sign.getWidth());
        assertEquals(51, sign.getHeight());
        assertTrue(Color.red(sign.getPixel(35, 10)) < 128);
        assertTrue(Color.red(sign.getPixel(35, 40)) < 128);
        assertEquals(Color.WHITE, sign.getPixel(35, 25));
    }

    /** Runs of rows holding dark pixels: first row, last row, leftmost and rightmost dark column. */
    private static List<int[]> darkBands(Bitmap page) {
        List<int[]> bands = new ArrayList<>();
        int[] band = null;
        for (int y = 0; y < page.getHeight(); y++) {
            int min = -1;
            int max = -1;
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    min = min < 0 ? x : min;
                    max = x;
                }
            }
            if (min < 0) {
                band = null;
            } else if (band == null) {
                band = new int[] {y, y, min, max};
                bands.add(band);
            } else {
                band[1] = y;
                band[2] = Math.min(band[2], min);
                band[3] = Math.max(band[3], max);
            }
        }
        return bands;
    }
}
