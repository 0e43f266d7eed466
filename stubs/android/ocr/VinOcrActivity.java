/*
 * Stand-in for the VIN-recognition OCR engine behind OCRHelper, which no registry serves. It asks
 * 拍照识别 / 从相册选择: the album choice answers result code 1 (the caller then opens
 * OCRHelper.goSmartOCRAlbum, which starts this screen with EXTRA_ALBUM); otherwise it takes or
 * picks a photo. It recognizes nothing: the answer is RESULT_OK with "RecogResult" empty and
 * "uploadPicPath" the photo's file path, so callers take their manual path (OCRResultActivity).
 */
package ocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VinOcrActivity extends Activity {

    public static final String EXTRA_ALBUM = "album";
    public static final int RESULT_ALBUM = 1;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getExternalCacheDir(), "vin_" + System.currentTimeMillis() + ".jpg");
        if (getIntent().getBooleanExtra(EXTRA_ALBUM, false)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("识别VIN码")
                .setItems(new String[]{"拍照识别", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            setResult(RESULT_ALBUM);
                            finish();
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(VinOcrActivity.this, getPackageName() + ".fileprovider", photo));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            copy(data.getData());
        }
        if (resultCode == RESULT_OK && photo.exists()) {
            Intent answer = new Intent();
            answer.putExtra("RecogResult", "");
            answer.putExtra("uploadPicPath", photo.getAbsolutePath());
            setResult(RESULT_OK, answer);
        }
        finish();
    }

    private void copy(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            photo.delete();
        }
    }
}
