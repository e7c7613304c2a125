/*
 * onCreate reads the picture named by the launching intent's data and keeps it in source for save.
 * The layout is built in code: the image sits above one button. The button's handler crops the
 * centred square, masked to a circle when the circle extra is true, writes it, and closes the
 * screen.
 */
package com.norbeto.ttk.model.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture and, on 完成, writes its middle square (or circle) as a PNG
 * to the output the caller named.
 */
public class CropImageActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        Button done = new Button(this);
        done.setText("完成");
        // Height 0 with weight 1 gives the image all the height the button leaves free.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
        try {
            // A failure to open or decode, or a decode that yields null, leaves source null for
            // the check below.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            source = null;
        }
        // Finishing here without setResult sends the caller a cancelled result.
        if (source == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        image.setImageBitmap(source);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The side is the shorter edge, centred on the longer one: a 400 by 300 picture gives side
        // 300, left 50, top 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2, top = (source.getHeight() - side) / 2;
        Bitmap cropped = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first with the plain paint. Switching to SRC_IN afterwards makes the
        // bitmap draw keep only pixels inside the circle, so the corners of the new bitmap stay
        // transparent.
        if (getIntent().getBooleanExtra(Crop.EXTRA_CIRCLE, false)) {
            canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                // PNG keeps the transparent corners of a circle crop; the quality value has no
                // effect for PNG.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_LONG).show();
        }
        // Also runs after a failed write, when no result was set, so the caller gets a cancelled
        // result.
        finish();
    }
}
