/*
 * Turns a comma-separated barcode print command into an Android Bitmap. createBarcode splits the
 * command, looks up the code type in BarCodeType.registry, asks that BarcodeSpec whether the size
 * and declared length are allowed, derives pixel dimensions from the printable width, and hands
 * off to the spec's ZxingRenderer. The renderer encodes with ZXing, trims the horizontal margin
 * and scales to the target size. Failures at every stage surface as PrintDataException. The
 * registry is a static map filled once when BarCodeType loads and read by every call.
 */
package com.pax.poslink.print;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.log.FileLogger;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PrintBarcode {

    // comma separated: [1] code type, [2] size, [3] data length, [4] content
    static BarcodeResult createBarcode(String barcodeStr, int widthPixel) throws PrintDataException {
        if (NumberParser.isEmpty(barcodeStr)) {
            throw new PrintDataException("Barcode Data Invalid");
        }

        // Field 0 is ignored and fields 1 to 4 are read; content is only field 4, so text after a
        // further comma is dropped. For example "B,7,8,5,HELLO" gives code 7 (QRCODE), size 8 and
        // length 5, which matches QRCODE's (8, 1..126) entry.
        String[] parts;
        // Initialised to "" so the error message can show whichever fields were read before
        // parsing failed.
        String codeTypeStr = "";
        String sizeStr = "";
        String dataLengthStr = "";
        try {
            parts = barcodeStr.split(",");
            codeTypeStr = parts[1];
            sizeStr = parts[2];
            dataLengthStr = parts[3];
            String content = parts[4];
            int codeType = Integer.parseInt(codeTypeStr);
            int size = Integer.parseInt(sizeStr);
            int dataLength = Integer.parseInt(dataLengthStr);
            BarcodeSpec barcodeSpec = BarCodeType.registry.get(codeType);
            if (barcodeSpec == null) {
                throw new PrintDataException("Barcode Type Not Supported:" + codeTypeStr);
            }

            // The declared dataLength is never compared with content.length() in BarcodeSpec;
            // Gs1Validator reads content only for its prefix.
            if (!barcodeSpec.isValidFormat(content, size, dataLength)) {
                throw new PrintDataException("Barcode Format Invalid:" +
                        String.format("code=%s, size=%s, dataLength=%s", codeTypeStr, sizeStr, dataLengthStr)
                );
            }

            try {
                // Example for CODE128 at widthPixel 384 and dataLength 15: module width 1.3 -
                // 0.5*0.6 = 1.0 gives width 384, and module height 8 - 0.5*3 = 6.5 gives height
                // 384/6.5, truncated to 59.
                int targetWidth = (int) (widthPixel / barcodeSpec.getModuleWidth(dataLength));
                // 1 = one-dimensional barcode
                int targetHeight = barcodeSpec.getDimensionType() == 1
                        ? (int) (widthPixel / barcodeSpec.getModuleHeight(dataLength))
                        : targetWidth;

                // Any exception from rendering, ZXing's WriterException included, is logged and
                // rewrapped as "Generate Barcode Fail".
                return new BarcodeResult(barcodeSpec.getRenderer().render(content, targetWidth, targetHeight), codeType, content);

            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.exception(e);
                throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
            }
        } catch (NumberFormatException e) {
            // Reached when code type, size or data length is not an integer.
            throw new PrintDataException("Barcode Format Invalid:" +
                    String.format("code=%s, size=%s, dataLength=%s", codeTypeStr, sizeStr, dataLengthStr)
            );
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when the command has fewer than five comma-separated fields.
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Barcode Format Invalid");
        }
    }

    @TargetApi(19)
    public static class BarCodeType {
        /**
         * Maps each code type to its spec. GRIDMATRIX has no entry, so type 6 is rejected as not
         * supported.
         */
        final static Map<Integer, BarcodeSpec> registry = new ArrayMap<>();
        public static final int CODE39 = 1;
        public static final int CODE128 = 2;
        public static final int EAN13 = 3;
        public static final int EAN128 = 4;
        public static final int PDF417 = 5;
        public static final int GRIDMATRIX = 6;
        public static final int QRCODE = 7;

        static {
            registry.put(CODE39, new BarcodeSpec(CODE39, 1,
                    Collections.singletonList(new SimpleEntry<>(1, new LengthRange(1, 12))),
                    new ZxingRenderer(BarcodeFormat.CODE_39)));
            // CODE128 accepts size 1 with lengths 1..26, or size 2 with lengths 1..8 or exactly
            // 10.
            registry.put(CODE128, new BarcodeSpec(CODE128, 1,
                    Arrays.asList(new SimpleEntry<>(1, new LengthRange(1, 26)),
                            new SimpleEntry<>(2, new LengthRange(1, 8)),
                            new SimpleEntry<>(2, new LengthRange(10, 10))),
                    new ZxingRenderer(BarcodeFormat.CODE_128)));
            registry.put(EAN13, new BarcodeSpec(EAN13, 1,
                    Arrays.asList(new SimpleEntry<>(1, new LengthRange(12, 12))),
                    new ZxingRenderer(BarcodeFormat.EAN_13)));

            // EAN128 is encoded as Code 128 with the GS1 hint; it is validated by Gs1Validator, so
            // its range list here is never consulted.
            ZxingRenderer ean128Renderer = new ZxingRenderer(BarcodeFormat.CODE_128);
            ean128Renderer.setHint(EncodeHintType.GS1_FORMAT, true);
            registry.put(EAN128, new Gs1Validator(EAN128, 1,
                    Arrays.asList(new SimpleEntry<>(1, new LengthRange(5, 28))),
                    ean128Renderer));
            ZxingRenderer pdf417Renderer = new ZxingRenderer(BarcodeFormat.PDF_417);
            // Overrides the UTF-8 default that ZxingRenderer sets for every format.
            pdf417Renderer.setHint(EncodeHintType.CHARACTER_SET, "ISO8859-1");
            registry.put(PDF417, new BarcodeSpec(PDF417, 1,
                    Arrays.asList(new SimpleEntry<>(2, new LengthRange(1, 74))),
                    pdf417Renderer));

            // dimensionType 2 makes createBarcode use the width for the height as well, giving a
            // square target.
            registry.put(QRCODE, new BarcodeSpec(QRCODE, 2,
                    Arrays.asList(new SimpleEntry<>(8, new LengthRange(1, 126))),
                    new ZxingRenderer(BarcodeFormat.QR_CODE)));
        }
    }

    static class BarcodeResult {
        private Bitmap image;
        private String content;
        private int type;

        public BarcodeResult(Bitmap image, int type, String content) {
            this.image = image;
            this.type = type;
            this.content = content;
        }

        public Bitmap getImage() {
            return image;
        }

        public String getContent() {
            return content;
        }

        /**
         * Only the four one-dimensional types count as linear; PDF417 returns false even though
         * its spec has dimensionType 1.
         */
        public boolean isLinear() {
            switch (type) {
                case BarCodeType.CODE39:
                case BarCodeType.CODE128:
                case BarCodeType.EAN13:
                case BarCodeType.EAN128:
                    return true;
            }
            return false;
        }
    }

    private static class BarcodeSpec {
        private int type;
        private int dimensionType;
        /**
         * Each entry pairs an allowed size value with an inclusive length range; several entries
         * may share a size, as with CODE128.
         */
        private List<SimpleEntry<Integer, LengthRange>> ranges;
        private BarcodeRenderer renderer;

        public BarcodeSpec(int type, int dimensionType,
                           List<SimpleEntry<Integer, LengthRange>> ranges,
                           BarcodeRenderer renderer) {
            this.type = type;
            this.dimensionType = dimensionType;
            this.ranges = ranges;
            this.renderer = renderer;
        }

        public int getDimensionType() {
            return dimensionType;
        }

        public BarcodeRenderer getRenderer() {
            return renderer;
        }

        /**
         * Returns true at the first entry whose size value equals size and whose range contains
         * dataLength; content is not examined.
         */
        public boolean isValidFormat(String content, int size, int dataLength) {
            for (SimpleEntry<Integer, LengthRange> entry : ranges) {
                if (entry.getKey() == size &&
                        dataLength >= entry.getValue().getMin() &&
                        dataLength <= entry.getValue().getMax()) {
                    return true;
                }
            }
            return false;
        }

        public float getModuleWidth(int dataLength) {
            // PDF417 uses a fixed 1.2; other types shrink linearly with length, e.g. 1.3 at length
            // 0 and 1.0 at length 15. A QR code stops at 1.0, the full width, since its lengths
            // reach 126 and would give a zero or negative width from 65 on.
            float width = 1.3f - dataLength / 30.f * .6f;
            return type == BarCodeType.PDF417 ? 1.2f : type == BarCodeType.QRCODE ? Math.max(width, 1.f) : width;
        }

        public float getModuleHeight(int dataLength) {
            // Larger divisors give shorter bars: PDF417 gives 6 at length 0 and 5 at length 15,
            // other types give 8 and 6.5.
            return type == BarCodeType.PDF417
                    ? 6.f - dataLength / 30.f * 2
                    : 8.f - dataLength / 30.f * 3;
        }
    }

    /**
     * Small wrapper of various types of rendering barcode
     */
    private interface BarcodeRenderer {
        Bitmap render(String content, int targetWidth, int targetHeight) throws WriterException;
    }

    private static class ZxingRenderer implements BarcodeRenderer {
        private BarcodeFormat format;
        /**
         * Each renderer has its own hint map, preset to UTF-8 and margin 2, which setHint may
         * replace.
         */
        private EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);

        public ZxingRenderer(BarcodeFormat format) {
            this.format = format;
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 2);
        }

        public void setHint(EncodeHintType type, Object value) {
            hints.put(type, value);
        }

        @Override
        public Bitmap render(String content, int targetWidth, int targetHeight) throws WriterException {
            // For GS1 Code 128 the AI brackets are stripped, e.g. "[10]ABC12" becomes "10ABC12".
            // The identity test with Boolean.TRUE holds because setHint(..., true) autoboxes
            // through Boolean.valueOf.
            content = (format == BarcodeFormat.CODE_128 &&
                            Boolean.TRUE == hints.get(EncodeHintType.GS1_FORMAT))
                    ? content.replaceAll("\\[", "").replaceAll("\\]","")
                    : content;

            return encodeBitmap(content, targetWidth, targetHeight, format, hints);
        }

        static Bitmap encodeBitmap(String contents, int width, int height, BarcodeFormat format, Map<EncodeHintType, Object> hints)
                throws WriterException {
            MultiFormatWriter writer = new MultiFormatWriter();
            // ZXing may return a matrix larger than the requested width and height, hence the use
            // of its real size below.
            BitMatrix result = writer.encode(contents, format, width, height, hints);

            int realWidth = result.getWidth();
            int realHeight = result.getHeight();
            int[] pixels = new int[realWidth * realHeight];
            // Only row 0 is scanned, so cropping is horizontal only. If row 0 has no dark module,
            // as with a margin above the symbol, startX and endX keep the full width and the crop
            // is skipped.
            int startX = 0, endX = realWidth;
            int startY = 0, endY = realHeight;

            // first dark module in the top row
            for (int i = 0; i < realWidth; i++) {
                if (result.get(i, 0)) {
                    startX = i;
                    break;
                }
            }

            // last dark module in the top row
            for (int i = realWidth - 1; i >= 0; i--) {
                if (result.get(i, 0)) {
                    endX = i + 1;
                    break;
                }
            }

            for (int y = 0; y < realHeight; y++) {
                int offset = y * realWidth;
                for (int x = 0; x < realWidth; x++) {
                    // Dark modules become opaque black and light ones opaque white.
                    pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap raw = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.RGB_565);
            raw.setPixels(pixels, 0, realWidth, 0, 0, realWidth, realHeight);

            // don't crop the image if raw fills the entire box
            if (startX == 0 && (endX - startX) == raw.getWidth() && raw.getHeight() == endY) {
                // Scaling with filter false keeps module edges hard instead of blending them.
                return raw.getWidth() != width || raw.getHeight() != height
                        ? Bitmap.createScaledBitmap(raw, width, height, false)
                        : raw;
            }

            // Keeps the full height and the columns from startX up to endX, then scales to the
            // requested size if needed.
            Bitmap resized = Bitmap.createBitmap(raw, startX, startY, endX - startX, endY);
            return resized.getWidth() != width || resized.getHeight() != height
                    ? Bitmap.createScaledBitmap(resized, width, height, false)
                    : resized;
        }
    }

    /**
     * Both bounds are inclusive wherever the class is checked.
     */
    private static class LengthRange {
        private int min;
        private int max;

        public LengthRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    private static class Gs1Validator extends BarcodeSpec {
        public Gs1Validator(int type, int dimensionType, List<SimpleEntry<Integer, LengthRange>> ranges, BarcodeRenderer renderer) {
            super(type, dimensionType, ranges, renderer);
        }

        @TargetApi(9)
        @Override
        public boolean isValidFormat(String content, int size, int dataLength) {
            // The list is rebuilt on every call. Each AI prefix carries its own inclusive range
            // for dataLength, which replaces the size-based ranges of the base class.
            List<SimpleEntry<String, LengthRange>> ais = Arrays.asList(
                    new SimpleEntry<>("[01]", new LengthRange(18, 18)),
                    new SimpleEntry<>("[02]", new LengthRange(18, 18)),
                    new SimpleEntry<>("[10]", new LengthRange(5, 28)),
                    new SimpleEntry<>("[21]", new LengthRange(5, 26)),
                    new SimpleEntry<>("[11]", new LengthRange(10, 10)),
                    new SimpleEntry<>("[13]", new LengthRange(10, 10)),
                    new SimpleEntry<>("[15]", new LengthRange(10, 10)),
                    new SimpleEntry<>("[17]", new LengthRange(10, 10)),
                    new SimpleEntry<>("[30]", new LengthRange(5, 26)),
                    new SimpleEntry<>("[37]", new LengthRange(5, 26)),
                    new SimpleEntry<>("[400]", new LengthRange(6, 26)),
                    new SimpleEntry<>("[401]", new LengthRange(6, 26)),
                    new SimpleEntry<>("[410]", new LengthRange(18, 18))
            );
            List<SimpleEntry<String, LengthRange>> allAis = new ArrayList<>(ais.size() + 10);
            allAis.addAll(ais);
            // Adds the prefixes "[3100]" through "[3109]", each requiring a length of exactly 12.
            for (int i = 0; i < 10; i++) {
                allAis.add(new SimpleEntry<>("[310" + i + "]", new LengthRange(12, 12)));
            }


            // The first prefix that content starts with decides the result, e.g. "[10]ABC12" with
            // dataLength 9 is accepted since 5 <= 9 <= 28. Content with no listed prefix is
            // rejected, and size is not checked at all.
            for (SimpleEntry<String, LengthRange> it : allAis) {
                if (content.startsWith(it.getKey())) {
                    return inRange(it.getValue().getMin(), it.getValue().getMax(), dataLength);
                }
            }

            return false;
        }

        private static boolean inRange(int begin, int end, int data) {
            // True when data lies within begin..end, both ends included.
            return begin <= data && data <= end;
        }
    }
}
