package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pax.poslink.peripheries.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays out the tagged print text that POSLinkPrinter.PrintDataFormatter builds in a bitmap as wide as
 * the paper. \L, \C and \R align the text that follows, \1, \2 and \3 pick the small, normal or big
 * font, \I turns white-on-black printing on or off, and these hold until changed; a newline ends the
 * line, and a line too long for the paper goes on in the next. \$Date, \$Time and \$SN# print the
 * date, the time and the device's serial number; \$Header, \$Trailer and \$Disclaimer stand for the
 * receipt texts a terminal is set up with, and print nothing here. "\$BARD,type,size,length,data"
 * prints a barcode on a line of its own, with its data under it when it is a linear one.
 */
public class PrintDataConverter {

    private static final int TEXT = 0, NEW_LINE = 1, FIELD = 2, BARCODE = 3;
    private static final int LEFT = 0, CENTER = 1, RIGHT = 2;
    /** Text sizes in dots of the small, normal and big fonts. */
    private static final int[] FONT_SIZES = {20, 24, 32};
    private static final String[] FIELDS = {"$Date", "$Time", "$Header", "$Trailer", "$Disclaimer", "$SN#"};

    /** One piece of print data: text in one style, a line end, a placeholder or a barcode command. */
    public static class PrintItem {
        final int kind;
        final String text;
        final int align;
        final int font;
        final boolean invert;

        PrintItem(int kind, String text, int align, int font, boolean invert) {
            this.kind = kind;
            this.text = text;
            this.align = align;
            this.font = font;
            this.invert = invert;
        }
    }

    public static List<PrintItem> parse(String data) throws PrintDataException, BarcodeParser.BarcodeFormatException {
        List<PrintItem> items = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int align = LEFT;
        int font = 1;
        boolean invert = false;
        int i = 0;
        while (i < data.length()) {
            char c = data.charAt(i);
            if (c != '\\' && c != '\n') {
                text.append(c);
                i++;
                continue;
            }
            if (text.length() > 0) {
                items.add(new PrintItem(TEXT, text.toString(), align, font, invert));
                text.setLength(0);
            }
            if (c == '\n') {
                items.add(new PrintItem(NEW_LINE, "", align, font, invert));
                i++;
                continue;
            }
            String tag = data.substring(i + 1);
            if (tag.startsWith("$BARD,")) {
                String command = BarcodeParser.read(tag);
                items.add(new PrintItem(BARCODE, command, align, font, invert));
                i += 1 + command.length();
                continue;
            }
            String field = null;
            for (String name : FIELDS) {
                if (tag.startsWith(name)) {
                    field = name;
                }
            }
            if (field != null) {
                items.add(new PrintItem(FIELD, field, align, font, invert));
                i += 1 + field.length();
                continue;
            }
            switch (tag.isEmpty() ? ' ' : tag.charAt(0)) {
                case 'L':
                    align = LEFT;
                    break;
                case 'C':
                    align = CENTER;
                    break;
                case 'R':
                    align = RIGHT;
                    break;
                case '1':
                case '2':
                case '3':
                    font = tag.charAt(0) - '1';
                    break;
                case 'I':
                    invert = !invert;
                    break;
                default:
                    throw new PrintDataException("Unknown print tag: \\" + tag.substring(0, Math.min(tag.length(), 8)));
            }
            i += 2;
        }
        if (text.length() > 0) {
            items.add(new PrintItem(TEXT, text.toString(), align, font, invert));
        }
        return items;
    }

    public static Bitmap convertPrintDataToBitmap(Context context, List<PrintItem> items, int width, Typeface typeface)
            throws PrintDataException {
        Layout layout = new Layout(width);
        for (PrintItem item : items) {
            Paint paint = new Paint();
            paint.setTextSize(FONT_SIZES[item.font]);
            paint.setTypeface(typeface);
            paint.setColor(item.invert ? Color.WHITE : Color.BLACK);
            switch (item.kind) {
                case NEW_LINE:
                    layout.endLine(paint);
                    break;
                case BARCODE:
                    PrintBarcode.BarcodeResult barcode = PrintBarcode.createBarcode(item.text, width);
                    layout.endLine(null);
                    layout.addImage(barcode.getImage(), item.align);
                    if (barcode.isLinear()) {
                        layout.addText(barcode.getContent(), paint, item);
                    }
                    break;
                default:
                    layout.addText(item.kind == FIELD ? field(context, item.text) : item.text, paint, item);
            }
        }
        layout.endLine(null);
        return layout.draw();
    }

    private static String field(Context context, String name) {
        switch (name) {
            case "$Date":
                return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            case "$Time":
                return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            case "$SN#":
                return DeviceModel.getSN(context);
            default:
                return "";
        }
    }

    /** Cuts a barcode command out of the print data: its data is as long as its length field says. */
    public static class BarcodeParser {

        public static class BarcodeFormatException extends Exception {
            public BarcodeFormatException(String message) {
                super(message);
            }
        }

        /** The command that tag ("$BARD,type,size,length,data...") starts with, up to the end of its data. */
        static String read(String tag) throws BarcodeFormatException {
            String[] fields = tag.split(",", 5);
            if (fields.length < 5) {
                throw new BarcodeFormatException("Barcode command incomplete: " + tag);
            }
            int length;
            try {
                length = Integer.parseInt(fields[3]);
            } catch (NumberFormatException e) {
                throw new BarcodeFormatException("Barcode length invalid: " + fields[3]);
            }
            if (length < 0 || length > fields[4].length()) {
                throw new BarcodeFormatException("Barcode data shorter than its length " + length);
            }
            return tag.substring(0, tag.length() - fields[4].length() + length);
        }
    }

    /** A piece of a line: text in one paint, or an image. */
    private static class Segment {
        String text;
        Paint paint;
        Bitmap image;
        int align;
        boolean invert;
        float width;
    }

    private static class Line {
        final List<Segment> segments = new ArrayList<>();
        float used;
        int height;
    }

    private static class Layout {
        private final int width;
        private final List<Line> lines = new ArrayList<>();
        private Line line = new Line();

        Layout(int width) {
            this.width = width;
        }

        void addText(String text, Paint paint, PrintItem item) {
            while (!text.isEmpty()) {
                int n = paint.breakText(text, true, width - line.used, null);
                if (n == 0 && !line.segments.isEmpty()) {
                    endLine(null);
                    continue;
                }
                n = Math.max(n, 1);
                Segment segment = new Segment();
                segment.text = text.substring(0, n);
                segment.paint = paint;
                segment.invert = item.invert;
                add(segment, item.align, paint.measureText(segment.text),
                        (int) Math.ceil(paint.descent() - paint.ascent()));
                text = text.substring(n);
                if (!text.isEmpty()) {
                    endLine(null);
                }
            }
        }

        /** Puts the image on a line of its own, shrunk to the paper width when it is wider. */
        void addImage(Bitmap image, int align) {
            if (image.getWidth() > width) {
                image = Bitmap.createScaledBitmap(image, width, image.getHeight() * width / image.getWidth(), false);
            }
            Segment segment = new Segment();
            segment.image = image;
            add(segment, align, image.getWidth(), image.getHeight());
            endLine(null);
        }

        private void add(Segment segment, int align, float segmentWidth, int height) {
            segment.align = align;
            segment.width = segmentWidth;
            line.segments.add(segment);
            line.used += segmentWidth;
            line.height = Math.max(line.height, height);
        }

        /** Ends the line; a newline ending an empty line (paint given) leaves a blank line of its font. */
        void endLine(Paint paint) {
            if (line.segments.isEmpty()) {
                if (paint == null) {
                    return;
                }
                line.height = (int) Math.ceil(paint.descent() - paint.ascent());
            }
            lines.add(line);
            line = new Line();
        }

        Bitmap draw() {
            int height = 0;
            for (Line l : lines) {
                height += l.height;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            Paint background = new Paint();
            background.setColor(Color.BLACK);
            int top = 0;
            for (Line l : lines) {
                float[] span = new float[3];
                for (Segment s : l.segments) {
                    span[s.align] += s.width;
                }
                float[] x = {0, (width - span[CENTER]) / 2, width - span[RIGHT]};
                for (Segment s : l.segments) {
                    if (s.image != null) {
                        canvas.drawBitmap(s.image, x[s.align], top, null);
                    } else {
                        if (s.invert) {
                            canvas.drawRect(x[s.align], top, x[s.align] + s.width, top + l.height, background);
                        }
                        canvas.drawText(s.text, x[s.align], top + l.height - s.paint.descent(), s.paint);
                    }
                    x[s.align] += s.width;
                }
                top += l.height;
            }
            return bitmap;
        }
    }
}
