/*
 * A full-screen camera screen that shows a live preview, takes one JPEG on a button press, and
 * returns it to the caller as a saved file path. surfaceCreated opens the camera and binds it to
 * the SurfaceView. surfaceChanged then sets the picture, preview and focus parameters and starts
 * the preview. The shutter button fires takePicture, and myJpegCallback scales the photo to the
 * overlay view's size, crops a border, saves it and finishes with a result intent. The myCamera
 * and isPreview fields are shared across these callbacks, and surfaceDestroyed releases the
 * camera.
 */
package com.zenronix.qnapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.app.qn.R;
import com.zenronix.qnapp.view.DrawViewFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Photograph extends Activity implements SurfaceHolder.Callback {
    private static final String tag = "Photograph";
    /**
     * Holds the full-size photo decoded in the last JPEG callback; it is scaled and cropped from
     * there.
     */
    private Bitmap mBitmap;
    private DrawViewFrame mDrawIV;
    private ImageButton mPhotoImgBtn;
    private SurfaceView mPreviewSV;
    private TextView mtext;
    private Camera myCamera;
    private Camera.AutoFocusCallback myAutoFocusCallback = null;
    private Camera.Parameters myParam = null;
    private SurfaceHolder mySurfaceHolder = null;
    /**
     * True only while a preview is running; it gates the shutter button and whether surfaceChanged
     * must stop the preview first.
     */
    private boolean isPreview = false;
    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
        @Override // android.hardware.Camera.PictureCallback
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(Photograph.tag, "myJpegCallback:onPictureTaken...");
            if (data != null) {
                // Decodes the whole JPEG; stopping the preview and clearing isPreview keeps the
                // button inert while the image is processed.
                Photograph.this.mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Photograph.this.myCamera.stopPreview();
                Photograph.this.isPreview = false;
            }
            // The overlay view's size is the frame the photo is mapped onto, so the crop matches
            // what the user saw framed.
            int width = Photograph.this.mDrawIV.getWidth();
            int height = Photograph.this.mDrawIV.getHeight();
            // Crop away a margin of 1/9 of the width and 1/10 of the height on each side
            int point_dw = width / 9;
            int point_dh = height / 10;
            int rect_dw = width - (point_dw * 2);
            int rect_dh = height - (point_dh * 2);
            // Example: a 1080x1920 view gives point_dw 120, point_dh 192, and a crop of 840x1536
            // starting at (120,192) of the scaled bitmap.
            Bitmap sizeBitmap = Bitmap.createScaledBitmap(Photograph.this.mBitmap, width, height, true);
            Bitmap rectBitmap = Bitmap.createBitmap(sizeBitmap, point_dw, point_dh, rect_dw, rect_dh);
            // takePicture leaves the preview stopped, so it is restarted here before the activity
            // finishes.
            Photograph.this.myCamera.startPreview();
            Photograph.this.isPreview = true;
            if (rectBitmap != null) {
                Intent intent = new Intent(Photograph.this, WebMain.class);
                // The "path" extra holds the saved file path, or null when saving failed.
                String jpgPath = Photograph.this.saveJpeg(rectBitmap);
                intent.putExtra("path", jpgPath);
                // RESULT_CANCELED is for a JPEG that could not be saved.
                Photograph.this.setResult(jpgPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                Photograph.this.finish();
            }
        }
    };

    @Override // android.app.Activity
    @SuppressLint({"WrongCall"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_photograph);
        this.mtext = findViewById(R.id.text);
        this.mPreviewSV = findViewById(R.id.previewSV);
        this.mPreviewSV.setZOrderOnTop(false);
        this.mySurfaceHolder = this.mPreviewSV.getHolder();
        this.mySurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        this.mySurfaceHolder.addCallback(this);
        this.mtext.setText(getIntent().getStringExtra("take_type"));
        this.mDrawIV = findViewById(R.id.drawIV);
        this.mDrawIV.onDraw(new Canvas());
        this.myAutoFocusCallback = new Camera.AutoFocusCallback() {
            @Override // android.hardware.Camera.AutoFocusCallback
            public void onAutoFocus(boolean success, Camera camera) {
                // On success the focus run is cancelled and any one-shot preview callback is
                // cleared; on failure it only logs and does not retry.
                if (success) {
                    Photograph.this.myCamera.cancelAutoFocus();
                    Photograph.this.myCamera.setOneShotPreviewCallback(null);
                    return;
                }
                Log.i(Photograph.tag, "myAutoFocusCallback: failure");
            }
        };
        this.mPhotoImgBtn = findViewById(R.id.takephoto);
        this.mPhotoImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Requires a running preview and an open camera, so taps during a shot or after
                // release do nothing.
                if (Photograph.this.isPreview && Photograph.this.myCamera != null) {
                    Photograph.this.myCamera.cancelAutoFocus();
                    // takePicture fails while a shot is in progress; the callback restarts the preview.
                    Photograph.this.isPreview = false;
                    Photograph.this.myCamera.takePicture(null, null, Photograph.this.myJpegCallback);
                }
            }
        });
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int prevWidth, int prevHeight) {
        Log.i(tag, "SurfaceHolder.Callback:surfaceChanged!");
        // Parameters are changed only with the preview stopped, so a running preview is halted
        // first.
        if (this.isPreview) {
            this.myCamera.stopPreview();
        }
        if (this.myCamera != null) {
            this.myParam = this.myCamera.getParameters();
            this.myParam.setPictureFormat(ImageFormat.JPEG);
            // The requested picture size is the overlay view's pixel size, not a size read from
            // the camera's supported list.
            int width = this.mDrawIV.getWidth();
            int height = this.mDrawIV.getHeight();
            this.myParam.setPictureSize(width, height);
            this.myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
            // In the natural rotation the preview is turned 90 degrees and the surface sizes are
            // swapped; for example, a 1080x1920 surface requests a 1920x1080 preview.
            if (displayRotation == Surface.ROTATION_0) {
                this.myCamera.setDisplayOrientation(90);
                this.myParam.setPreviewSize(prevHeight, prevWidth);
            } else {
                this.myParam.setPreviewSize(prevWidth, prevHeight);
            }
            // If the camera rejects these parameters the error is only logged, and the preview
            // starts with whatever settings the camera already had.
            try {
                this.myCamera.setParameters(this.myParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.myCamera.startPreview();
            // One autofocus pass starts right after the preview, and isPreview then enables the
            // shutter button.
            this.myCamera.autoFocus(this.myAutoFocusCallback);
            this.isPreview = true;
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened here and owned until surfaceDestroyed releases it; surfaceChanged
        // configures it afterwards.
        this.myCamera = Camera.open();
        try {
            this.myCamera.setPreviewDisplay(this.mySurfaceHolder);
            Log.i(tag, "SurfaceHolder.Callback: surfaceCreated!");
        } catch (IOException e) {
            // On failure the camera is released and nulled, so the null checks in surfaceChanged
            // and the button skip it.
            if (this.myCamera != null) {
                this.myCamera.release();
                this.myCamera = null;
                e.printStackTrace();
            }
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(tag, "SurfaceHolder.Callback: surface Destroyed");
        // Clearing isPreview and nulling myCamera after release stops later button presses from
        // using a released camera.
        if (this.myCamera != null) {
            this.myCamera.setPreviewCallback(null);
            this.myCamera.stopPreview();
            this.isPreview = false;
            this.myCamera.release();
            this.myCamera = null;
        }
    }

    /**
     * Writes the bitmap at JPEG quality 100 to qnapp/<current millis>.jpg under external storage.
     * mkdir creates only that last folder. Returns the path, or null when the write fails.
     */
    public String saveJpeg(Bitmap bm) {
        String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String savePath = imgPath + "/qnapp/";
        File folder = new File(savePath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond would write to the same file.
        long dateTaken = System.currentTimeMillis();
        String jpegName = savePath + dateTaken + ".jpg";
        try {
            FileOutputStream fout = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The stream is flushed and closed before the path is returned, so the caller gets a
            // fully written file.
            bos.flush();
            bos.close();
            Log.i(tag, "saveJpeg: storage completed!");
        } catch (IOException e) {
            Log.i(tag, "saveJpeg: storage failed!");
            e.printStackTrace();
            // A null return makes the JPEG callback finish with RESULT_CANCELED.
            return null;
        }
        return jpegName;
    }
}
