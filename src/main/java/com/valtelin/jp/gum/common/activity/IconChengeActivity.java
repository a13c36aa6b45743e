/*
 * Loads the image at the "path" extra in two decoding passes, then crops and scales it to a square
 * icon and shows it. On OK, that bitmap is compressed to JPEG and wrapped in the JSON result.
 * loadIcon picks the sample size from a bounds-only first pass through decode. decode opens the
 * path as a file if one exists, and otherwise as this app's provider content URI. If no bitmap
 * comes back, a toast is shown and the activity finishes without setting a result.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picked image cut to a centred square. OK returns RESULT_OK with "data" =
 * {"result":{"errorCode":0,"errorMessage":"","icon":"<JPEG, base64>"}}, which the caller hands to
 * the page's callback; back returns RESULT_CANCELED.
 * <p />
 * "path" is a file path (album) or the path of this app's FileProvider URI (camera).
 */
public class IconChengeActivity extends Activity {

    // アイコンの一辺 (px)
    private static final int ICON_SIZE = 256;

    /**
     * The final ICON_SIZE square, kept so the OK handler compresses the same bitmap that is on
     * screen.
     */
    private Bitmap mIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iconchenge);

        String path = getIntent().getStringExtra("path");
        mIcon = loadIcon(path);
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        if (mIcon == null) {
            L.e("icon not loaded: " + path);
            Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_image_path), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.icon_chenge_image);
        imageView.setImageBitmap(mIcon);

        TextView back = (TextView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button ok = (Button) findViewById(R.id.icon_chenge_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 90 on the 0 to 100 scale.
                mIcon.compress(Bitmap.CompressFormat.JPEG, 90, bos);

                JSONObject jobj = new JSONObject();
                JSONObject resolut = new JSONObject();
                try {
                    jobj.put("errorCode", 0);
                    jobj.put("errorMessage", "");
                    // NO_WRAP keeps the base64 on one line, so the JSON string contains no
                    // newlines.
                    jobj.put("icon", Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                    resolut.put("result", jobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent data = new Intent();
                // Sent as a string extra, so the caller reads "data" back as text.
                data.putExtra("data", resolut.toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Decodes at the smallest power-of-two reduction that keeps the short side at least
     * ICON_SIZE, then cuts the centre square and scales it to ICON_SIZE. Null when unreadable.
     */
    private Bitmap loadIcon(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no bitmap is returned, but outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        // An unreadable source leaves a non-positive size, so loading stops here.
        if (shortSide <= 0) {
            return null;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the reduction while the next one would still leave ICON_SIZE. E.g. for a short
        // side of 1200: 1200/2=600 and 1200/4=300 pass, 1200/8=150 fails, so inSampleSize is 4 and
        // the decoded short side is about 300.
        while (shortSide / (options.inSampleSize * 2) >= ICON_SIZE) {
            options.inSampleSize *= 2;
        }
        // The second pass opens the source again, since decode closed the first stream.
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }

        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square, e.g. for 400x300 the side is 300 and the crop starts at x
        // 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The true filter smooths the final scaling; an image whose short side is below ICON_SIZE
        // is scaled up.
        return Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true);
    }

    private Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            File file = new File(path);
            // An album path names an existing file; any other path is treated as the provider URI
            // path.
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                // カメラ: content://<package>.provider<path>
                is = getContentResolver().openInputStream(Uri.parse("content://" + getPackageName() + ".provider" + path));
            }
            // Any exception, including a missing provider entry, ends in null through the catch.
            return BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
