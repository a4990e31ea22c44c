/*
 * Stand-in for the zxing Android app's com.google.zxing.client.android.encode.QRCodeEncoder as the
 * app calls it: reads a contact from a zxing ENCODE intent (ENCODE_TYPE "CONTACT_TYPE", bundle
 * ENCODE_DATA with firstName, lastName, company, job_title, phone, email, URL_KEY, NOTE_KEY), writes
 * it as a vCard and renders that as a QR code with zxing core.
 */
package com.google.zxing.client.android.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {

    private final int dimension;
    private final String contents;

    /** Only vCard output is written, so useVCard is taken as true. */
    public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) throws WriterException {
        this.dimension = dimension;
        Bundle data = intent.getBundleExtra("ENCODE_DATA");
        // Only the contact type is accepted; other ENCODE_TYPE values, such as the text type the
        // zxing app encodes, throw WriterException here.
        if (!"CONTACT_TYPE".equals(intent.getStringExtra("ENCODE_TYPE")) || data == null || data.isEmpty()) {
            throw new WriterException("No contact to encode");
        }
        String first = data.getString("firstName", "");
        String last = data.getString("lastName", "");
        StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        card.append("N:").append(escape(last)).append(';').append(escape(first)).append('\n');
        card.append("FN:").append(escape((first + " " + last).trim())).append('\n');
        line(card, "ORG", data.getString("company"));
        line(card, "TITLE", data.getString("job_title"));
        line(card, "TEL", data.getString("phone"));
        line(card, "EMAIL", data.getString("email"));
        line(card, "URL", data.getString("URL_KEY"));
        line(card, "NOTE", data.getString("NOTE_KEY"));
        contents = card.append("END:VCARD\n").toString();
    }

    private static void line(StringBuilder card, String field, String value) {
        if (value != null && !value.isEmpty()) {
            card.append(field).append(':').append(escape(value)).append('\n');
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    public String getContents() {
        return contents;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 is always set here, whereas the zxing app sets a character set only when the
        // contents need more than ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
