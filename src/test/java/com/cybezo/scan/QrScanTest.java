/*
 * Opens CybezoCaptureActivity from MainActivity's mine tab, then feeds it input in one of two
 * ways: NV21 frames pushed through the shadow camera, or PNG files returned from the image picker.
 * Each test then checks which activity the scanner started, or which error text it showed. The
 * shadows in @Config replace MainActivity's tab host and tab specs. openScanner must run first,
 * because showToCamera and choosePicture both act on the scanner it returns.
 */
package com.cybezo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.MainActivityTest;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.widget.view.CustomFragmentTabHost;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Scanning a QR code from the mine tab's "Scan QR code" action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class QrScanTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // With activity checking on, starting an activity that no manifest entry resolves throws
        // instead of silently recording the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Camera permission is granted up front, so the scanner reaches its preview without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scanner opened from the mine tab, its camera preview showing. */
    private CybezoCaptureActivity openScanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CustomFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Lets the tab switch's fragment transaction run, so the mine fragment has a view.
        shadowOf(Looper.getMainLooper()).idle();
        View mine = main.getTabFragment("tag_mine").getView();
        TextView scan = mine.findViewById(R.id.action_right);
        assertEquals(main.getString(R.string.mine), ((TextView) mine.findViewById(R.id.action_title)).getText().toString());
        assertEquals(main.getString(R.string.scan_title), scan.getText().toString());
        scan.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CybezoCaptureActivity.class.getName(), started.getComponent().getClassName());
        CybezoCaptureActivity scanner = Robolectric.buildActivity(CybezoCaptureActivity.class, started).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.capture_preview_view);
        // The fake surface holder does not create a surface by itself, so surfaceCreated is called
        // by hand on every callback registered on the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scanner;
    }

    /** The camera sees the QR code of text: a grey-scale (NV21) frame of the preview's size. */
    private static void showToCamera(CybezoCaptureActivity scanner, String text) throws Exception {
        // Reads the private "camera" field by reflection from the object that captureFragment.c()
        // returns.
        Camera camera = ReflectionHelpers.getField(scanner.captureFragment.c(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square with the side equal to the preview height. For a 640x480 preview it
        // is 480x480 and sits centred, with cx = x - 80.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // In NV21 the full-size Y plane is followed by interleaved V/U at quarter resolution, so
        // width*height*3/2 bytes. Filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - size.height) / 2;
                // Only the Y plane is written: dark modules become 0, and everything else,
                // including the columns outside the code, becomes 255.
                frame[y * size.width + x] = (byte) (cx >= 0 && cx < size.height && code.get(cx, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback that the scanner registered on the shadow
        // camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    // Depth-first search of the view tree that returns the first WebView found, or null if there
    // is none.
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aComputersSignInCodeOpensTheConfirmPageWhichSignsTheComputerIn() throws Exception {
        CybezoCaptureActivity scanner = openScanner();
        // A confirm link on the test server's own host, carrying the computer's code.
        String code = server.server.getUrl() + "/qr/confirm?code=pc-42";
        showToCamera(scanner, code);
        // Polls until the scanner has decoded the frame and started an activity.
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageLoadActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        Activity page = Robolectric.buildActivity(WebPageLoadActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals(code, shadowOf(web).getLastLoadedUrl());
        // The page's confirm button posts the code with the user's token; the answer goes to the bridge.
        String answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.server.getUrl() + "/qr/confirm")
                .header("Auth-Token", com.cybezo.network.NetworkManager.getAuthToken())
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"code\":\"pc-42\"}")).build())
                .execute().body().string();
        // The interface that the page registered under the name "fangcloud".
        Webpagecallback bridge = (Webpagecallback) shadowOf(web).getJavascriptInterface("fangcloud");
        // Calls onJsLoaded on a separate thread, as a JavaScript bridge call would arrive. After
        // join, idling runs whatever it posted to the main looper.
        Thread bridgeThread = new Thread(() -> bridge.onJsLoaded(answer));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Index 1 of the http helper's result is matched against the status JSON: the computer
        // must now be signed in as user 100.
        assertTrue(com.cybezo.StartTestSupport.http(server.server.getUrl() + "/qr/status?code=pc-42", null)[1]
                .contains("\"signed_in\":true,\"user_id\":100"));
    }

    @Test
    public void aCodeOfAnotherSiteShowsTheCannotDecodeStateAndATapScansAgain() throws Exception {
        CybezoCaptureActivity scanner = openScanner();
        // A link on a host other than the server's shows the cannot-decode state and starts no
        // activity.
        showToCamera(scanner, "http://elsewhere.example.test/s/share-1");
        View invalid = scanner.findViewById(R.id.invalidCapture);
        SignedInServer.await(() -> invalid.getVisibility() == View.VISIBLE);
        assertEquals(scanner.getString(R.string.cannot_decode_qrrecord), ((TextView) scanner.findViewById(R.id.errorTips)).getText().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Tapping the error hides it. The same path on the server's host is then decoded, and the
        // last path segment goes into "unique_name".
        invalid.performClick();
        assertEquals(View.GONE, invalid.getVisibility());
        showToCamera(scanner, server.server.getUrl() + "/s/share-1");
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cybezo.process.share.ReceiverShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("share-1", share.getStringExtra("unique_name"));
    }

    /** A picture of the QR code of text (or a blank one for null), as a PNG file. */
    private static String picture(String text) throws Exception {
        // A 300x300 RGB image, encoded at the same size so that each pixel maps to one matrix
        // cell. With null text every pixel is white.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Written to a temp file, since the picker result carries a path rather than a bitmap.
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** "Photo": the picture chosen in the picker is decoded in the background. */
    private static void choosePicture(CybezoCaptureActivity scanner, String path) {
        scanner.findViewById(R.id.action_right).performClick();
        // The scanner starts the picker for a result. The same intent also sits in the
        // application's started list, and the next line drains it so that later
        // peekNextStartedActivity calls only see what the decode starts.
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cybezo.imagechoose.ImageSelectedActivity.class.getName(), picker.getComponent().getClassName());
        java.util.ArrayList<com.cybezo.model.UploadFileBeen> chosen = new java.util.ArrayList<>();
        chosen.add(new com.cybezo.model.UploadFileBeen(path));
        // Hands back a one-item list of UploadFileBeen under "itemSelectedImage", as the picker
        // would.
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("itemSelectedImage", chosen));
    }

    @Test
    public void aChosenPictureOfACollaborationLinkOpensTheCollaborationAndOneWithNoCodeSaysSo() throws Exception {
        CybezoCaptureActivity scanner = openScanner();
        // A blank picture shows R.string.no_invalid_qrdcord, a different message from the one for
        // a code of another site.
        choosePicture(scanner, picture(null));
        View invalid = scanner.findViewById(R.id.invalidCapture);
        SignedInServer.await(() -> invalid.getVisibility() == View.VISIBLE);
        assertEquals(scanner.getString(R.string.no_invalid_qrdcord), ((TextView) scanner.findViewById(R.id.errorTips)).getText().toString());

        // A collaboration link on the server's host opens CollabInfoSimpleActivity with the
        // segment after /c/ as "collab_token".
        choosePicture(scanner, picture(server.server.getUrl() + "/c/reviews-link"));
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent collab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cybezo.collab.CollabInfoSimpleActivity.class.getName(), collab.getComponent().getClassName());
        assertEquals("reviews-link", collab.getStringExtra("collab_token"));
    }
}
