/*
 * Runs the real launch path: WebMain is built, and Photograph is started with the intent WebMain
 * recorded. startPreview then plays the surface callbacks by hand, because the fake holder never
 * fires them itself. The tests check the window flags and camera parameters, then draw the overlay
 * into a bitmap and check its pixels. They feed a synthetic JPEG to the picture callback and send
 * the result back into the same WebMain. Native graphics mode is needed so bitmaps, JPEG encoding
 * and decoding produce real pixels.
 */
package com.zenronix.qnapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenronix.app.qn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The camera screen as WebMain opens it, its shutter and saveJpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotographTest {
    /**
     * Kept with cameraIntent so a test can return Photograph's result to the same WebMain under
     * the same request intent.
     */
    private WebMain webMain;
    private Intent cameraIntent;

    /** Launches WebMain and starts Photograph with the intent that WebMain sent. */
    private Photograph openCameraScreen() {
        webMain = Robolectric.buildActivity(WebMain.class).setup().get();
        cameraIntent = shadowOf(webMain).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Photograph.class, cameraIntent).setup().get();
    }

    /** Creates and sizes the preview surface as the system does, through the holder's callbacks. */
    private static FakeSurfaceHolder startPreview(Photograph photograph) {
        SurfaceView preview = photograph.findViewById(R.id.previewSV);
        FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Created must come before changed, the order the system uses; the size passed is the
        // view's laid-out size, so parameters derived from it are meaningful.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.TRANSLUCENT, preview.getWidth(), preview.getHeight());
        }
        return holder;
    }

    @Test
    public void cameraScreenRunsThePreviewWithTheOverlaysSettingsAndReleasesTheCamera() {
        Photograph photograph = openCameraScreen();
        assertTrue(photograph.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((photograph.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(webMain.getString(R.string.ce_app),
                ((TextView) photograph.findViewById(R.id.text)).getText().toString());

        FakeSurfaceHolder holder = startPreview(photograph);
        // Read by field name through reflection, so renaming myCamera in Photograph breaks these
        // tests.
        Camera camera = ReflectionHelpers.getField(photograph, "myCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Parameters params = camera.getParameters();
        View overlay = photograph.findViewById(R.id.drawIV);
        View preview = photograph.findViewById(R.id.previewSV);
        assertTrue(overlay.getWidth() > 0);
        assertEquals(ImageFormat.JPEG, params.getPictureFormat());
        // The picture size equals the overlay size, so crop-frame coordinates in overlay pixels
        // apply to the picture.
        assertEquals(overlay.getWidth(), params.getPictureSize().width);
        assertEquals(overlay.getHeight(), params.getPictureSize().height);
        assertEquals("continuous-picture", params.getFocusMode());
        // The display is in its natural rotation: the preview turns 90 degrees, width and height swapped.
        assertEquals(90, shadowCamera.getDisplayOrientation());
        assertEquals(preview.getHeight(), params.getPreviewSize().width);
        assertEquals(preview.getWidth(), params.getPreviewSize().height);
        assertTrue(shadowCamera.isPreviewing());

        // Destroying the surface must both stop the preview and release the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertFalse(shadowCamera.isPreviewing());
        assertTrue(shadowCamera.isReleased());
    }

    @Test
    public void overlayOutlinesTheCropFrameAndLeavesTheMiddleClear() {
        View overlay = openCameraScreen().findViewById(R.id.drawIV);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // Samples the left and bottom edges of the frame, which must be white. The centre and a
        // point 4 pixels outside the left edge must stay transparent; for a 1080-wide overlay that
        // point is x=116.
        assertEquals(Color.WHITE, drawn.getPixel(w / 9, h / 2));
        assertEquals(Color.WHITE, drawn.getPixel(w / 2, h - h / 10));
        assertEquals(0, drawn.getPixel(w / 2, h / 2));
        assertEquals(0, drawn.getPixel(w / 9 - 4, h / 2));
    }

    @Test
    public void shutterSavesTheCroppedShotAndWebMainShowsIt() throws Exception {
        Photograph photograph = openCameraScreen();
        startPreview(photograph);
        View overlay = photograph.findViewById(R.id.drawIV);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        // A shot twice the overlay's size: a border around a block that reaches 2 overlay pixels
        // past the crop frame, so that a right crop keeps only the block.
        Bitmap shot = Bitmap.createBitmap(2 * w, 2 * h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.RED);
        canvas.clipRect(2 * (w / 9 - 2), 2 * (h / 10 - 2), 2 * (w - w / 9 + 2), 2 * (h - h / 10 + 2));
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

        Camera camera = ReflectionHelpers.getField(photograph, "myCamera");
        // Calls the JPEG callback directly with the encoded bytes, in place of a real shutter
        // release.
        photograph.myJpegCallback.onPictureTaken(jpeg.toByteArray(), camera);

        Intent result = shadowOf(photograph).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(photograph).getResultCode());
        assertTrue(photograph.isFinishing());
        File saved = new File(result.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "qnapp"), saved.getParentFile());
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap crop = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Expected size is in overlay pixels, though the shot is twice as large; for 1080 by 1920
        // that is 840 by 1536.
        int cw = w - 2 * (w / 9);
        int ch = h - 2 * (h / 10);
        assertEquals(cw, crop.getWidth());
        assertEquals(ch, crop.getHeight());
        for (int[] p : new int[][] {{0, 0}, {cw - 1, 0}, {0, ch - 1}, {cw - 1, ch - 1}}) {
            int pixel = crop.getPixel(p[0], p[1]);
            // JPEG is lossy, so the colour is checked against thresholds rather than an exact
            // value.
            assertTrue("block colour at " + p[0] + "," + p[1], Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        }

        // Delivers the result to WebMain's onActivityResult as the system would, with the original
        // request intent.
        shadowOf(webMain).receiveResult(cameraIntent, shadowOf(photograph).getResultCode(), result);
        WebView web = webMain.findViewById(R.id.web);
        assertEquals("file://" + saved.getPath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shutterWithNoPreviewTakesNoPicture() {
        Photograph photograph = openCameraScreen();
        // No preview was started, so the shutter click must not finish the activity, set a result
        // or create the qnapp directory.
        photograph.findViewById(R.id.takephoto).performClick();
        assertFalse(photograph.isFinishing());
        assertNull(shadowOf(photograph).getResultIntent());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qnapp").exists());
    }

    @Test
    public void saveJpegReturnsNullWhenTheWriteFails() throws Exception {
        Photograph photograph = openCameraScreen();
        File blocker = new File(Environment.getExternalStorageDirectory(), "qnapp");
        // A plain file now occupies the qnapp directory's path, so saving there fails; saveJpeg
        // must return null and log under the "Photograph" tag.
        assertTrue(blocker.createNewFile());
        assertNull(photograph.saveJpeg(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(ShadowLog.getLogsForTag("Photograph").stream()
                .anyMatch(item -> item.msg.equals("saveJpeg: storage failed!")));
    }
}
