/*
 * Accepts an image shared from another app and sends it through cropping into the camera preview.
 * The URI is read from EXTRA_STREAM on first start or from saved state after recreation, and it is
 * kept in Program's shared system-camera URI. Without a URI the activity shows a message and
 * closes, and a user lacking a user ID or account is sent to TudingActivity. Otherwise cropping
 * starts with request code 103, and onActivityResult opens one of two preview screens depending on
 * OpenGL ES 2.0 support. The activity registers with Program in onCreate and removes itself in
 * onDestroy.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.util.camera.ImageMerger;

public class SharedSystemImageActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Program.getInstance().addComponent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagewatch);

        Uri uri = null;
        if (savedInstanceState == null) {
            Intent mIntent = getIntent();
            Bundle extras = mIntent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                // Stored in decoded form, and turned back into a Uri with Uri.parse wherever it is
                // read again.
                Program.getInstance().setSystemCameraUri(Uri.decode(uri.toString()));
            }
        } else {
            Program.getInstance().setSystemCameraUri(savedInstanceState.getString("URI"));
            if (Program.getInstance().hasSystemCameraUri()) {
                uri = Uri.parse(Program.getInstance().getSystemCameraUri());
            }
        }

        // Covers a launch without EXTRA_STREAM when Program still holds a URI from an earlier
        // share.
        if (uri == null && Program.getInstance().hasSystemCameraUri()) {
            uri = Uri.parse(Program.getInstance().getSystemCameraUri());
        }

        if (Program.getInstance().hasSystemCameraUri() == false) {
            Toast.makeText(this, this.getResources().getString(R.string.TKN_image_wrong),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        else {
            if (!LoginModel.getInstance().hasUserID() || !LoginModel.getInstance().hasAccount()) {
                Intent intent = new Intent(SharedSystemImageActivity.this, TudingActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Marks the picture as a TUDING type on AddPlaceModel before cropping starts.
                AddPlaceModel.setAddPictureType_TUDING();
                // Cropping starts only on first creation. After recreation, the result of the crop
                // already launched is still delivered to onActivityResult.
                if (savedInstanceState == null) {
                    AndroidUtil.startCropImage(uri, 0, this, 103);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shared URI so that onCreate can restore it if the activity is recreated before
        // the crop returns.
        outState.putString("URI", Program.getInstance().getSystemCameraUri());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Program.getInstance().deleteComponent(this);
        System.gc();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getData() != null) {
                    // With OpenGL ES 2.0 support the cropped image goes to the
                    // ZalraNoCameraActivity preview. Without it, ImageMerger is initialised and
                    // PreviewActivity opens. EXIF bytes are forwarded whenever the crop result
                    // carries them.
                    if (LoginModel.getInstance().isSupportOpengl20()) {
                        Intent intent = new Intent(SharedSystemImageActivity.this, ZalraNoCameraActivity.class);
                        intent.putExtra("cameraid", 0);
                        intent.putExtra("PREVIEW", true);
                        intent.setData(data.getData());
                        if (data.hasExtra("EXIF"))
                            intent.putExtra("EXIF", data.getByteArrayExtra("EXIF"));
                        startActivity(intent);
                    } else {
                        ImageMerger.getInstance().init();
                        Intent intent = new Intent(SharedSystemImageActivity.this, PreviewActivity.class);
                        intent.putExtra("cameraid", 0);
                        intent.putExtra("is_album", true);
                        intent.setData(data.getData());
                        if (data.hasExtra("EXIF"))
                            intent.putExtra("EXIF", data.getByteArrayExtra("EXIF"));
                        startActivity(intent);
                    }
                    finish();
                }
            } else {
                // A cancelled or failed crop clears the stored URI, so the fallback in onCreate
                // cannot reuse it. It also cancels the login model before closing.
                Program.getInstance().setSystemCameraUri(null);
                LoginModel.cancelModel();
                finish();
            }
        }
    }
}
