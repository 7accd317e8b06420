/*
 * Runs a two-step pick-and-crop flow for a head image from a host Activity. startSelect opens the
 * album activity with request code 10013. The host must forward its onActivityResult here: a
 * picked Picture then launches a square crop that writes into cropFile. When the crop returns with
 * request code 10014, the crop Uri and file go to the ResultListener. Each step proceeds only when
 * the result is RESULT_OK.
 */
package com.pelvitec.i.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R;
import com.pelvitec.i.activity.SISelectAlbumImageActivity;
import com.pelvitec.i.model.Picture;
import com.pelvitec.app.util.FileUtils;

import java.io.File;

public class PictureSelector {
    private Activity activity;
    private Uri resultUri;
    private ResultListener resultListener;
    /**
     * Resolved once, when the selector is built, from the configured picture directory and
     * head-image name; the directory is created at that point.
     */
    File cropFile = new File(FileUtils.createExternalDir(AppConfig.getInstance().getPicDir()), AppConfig.getInstance().getHeadImageName());
    
    public PictureSelector(Activity activity) {
        this.activity = activity;
    }
    
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }
    
    public void startSelect() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, SISelectAlbumImageActivity.class);
            activity.startActivityForResult(intent, 10013);
            activity.overridePendingTransition(R.anim.anim_translate_bottom_in, R.anim.anim_scale_and_alpha_out);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 10013:
                // The extra's key is the Picture class's simple name.
                Picture picture = (Picture) data
                                .getSerializableExtra(Picture.class.getSimpleName());
                
                if (null != picture) {
                    if (cropFile != null) {
                        // The old crop is deleted first so a stale image is not taken as the new
                        // result.
                        cropFile.delete();
                    }
                    resultUri = Uri.fromFile(cropFile);
                    File file = new File(picture.getImageUrl().trim());
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // With return-data false and the output extra, the crop activity is asked to
                    // write to resultUri rather than put a bitmap in its result intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("output", resultUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    activity.startActivityForResult(intent, 10014);
                    activity.overridePendingTransition(R.anim.anim_translate_right_in, R.anim.anim_scale_and_alpha_out);
                }
                break;
            case 10014:
                if (this.resultListener != null) {
                    // resultUri was set to cropFile's Uri when the crop was launched, so the
                    // listener receives two forms of the same file.
                    this.resultListener.onResult(resultUri, cropFile);
                }
                break;
            }
        }
    }
    
    public interface ResultListener {
        
        void onResult(Uri resultUri, File cropFile);
        
    }
}
