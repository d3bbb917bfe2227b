/*
 * Gives QRImageFragment a link in its "url" argument, waits until it has written a non-empty image
 * file and shown a drawable, then decodes that file with ZXing and expects the same link back.
 */
package com.cybezo.scan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cybezo.workbench.SignedInServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The invite link's QR image: drawn to a file that reads back as the link.
 */
@RunWith(RobolectricTestRunner.class)
public class QRImageFragmentTest {

    @Test
    public void theSavedImageDecodesBackToTheLink() throws Exception {
        String link = "http://127.0.0.1:8080/invite/join?code=abc123";
        QRImageFragment fragment = new QRImageFragment();
        Bundle args = new Bundle();
        args.putString("url", link);
        fragment.setArguments(args);
        SignedInServer.show(fragment);
        // The file and the image are produced asynchronously, so both are polled before the file
        // is read.
        SignedInServer.await(() -> new File(fragment.qrFilePath).length() > 0 && fragment.imageView.getDrawable() != null);

        Bitmap image = BitmapFactory.decodeFile(fragment.qrFilePath);
        // Copies the saved bitmap's ARGB pixels row by row, with the stride equal to the width,
        // into the array that RGBLuminanceSource expects.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // HybridBinarizer turns the luminance into black and white, and MultiFormatReader finds
        // and decodes the QR code in it.
        assertEquals(link, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
    }
}
