/*
 * Static helpers for runtime permissions and for converting between Bitmap images and Base64 text.
 */
package com.example.shubhasish.protime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class Utils {

    public static boolean checkPermission(String permission, Context context){
        int checkPermission = ContextCompat.checkSelfPermission(context, permission);
        // True only when the permission is currently granted to the context's app.
        return  (checkPermission == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(AppCompatActivity activity, String[] permission, int requestCode){
        // Only the first permission decides whether the explanatory toast appears. The request is
        // sent for all of them either way, and the result arrives in the activity's
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[0]))
            Toast.makeText(activity, "Application need permission", Toast.LENGTH_SHORT).show();
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    public static void requestPermission(Fragment fragment, String[] permission, int requestCode){
        // Fragment variant: sends the request without any rationale toast.
        fragment.requestPermissions(permission, requestCode);
    }

    public static Bitmap convertBase64ToBitmap(String imageString)throws IllegalArgumentException {
        // Drops everything up to the first comma, such as a data URI header; with no comma,
        // indexOf gives -1, so the whole string is kept. Base64.decode throws
        // IllegalArgumentException on malformed input, and decodeByteArray returns null when the
        // bytes are not an image.
        imageString = imageString.substring(imageString.indexOf(",")+1);
        byte[] imageByteArray = Base64.decode(imageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
    }

    public static String convertBitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT output
        // contains line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

}
