// Stand-in for GalleryFinal (the library isn't served; written from the app's calls). openGalleryMuti shows no
// picker screen: it takes the newest images of the device's MediaStore, up to the asked number, and hands them
// to the callback on the main thread; with none (or no permission to read them) it calls onHanlderFailure.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGalleryMuti(final int requestCode, FunctionConfig config,
                                       final OnHanlderResultCallback callback) {
        final List<PhotoInfo> photos = new ArrayList<>();
        String error = null;
        try {
            Cursor cursor = application().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                    while (photos.size() < config.mutiSelectMaxSize && cursor.moveToNext()) {
                        if (cursor.getString(0) != null) {
                            photos.add(new PhotoInfo(cursor.getString(0)));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {  // e.g. SecurityException without the storage permission
            error = e.toString();
        }
        final String errorMsg = photos.isEmpty() ? (error == null ? "no images on the device" : error) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (errorMsg == null) {
                    callback.onHanlderSuccess(requestCode, photos);
                } else {
                    callback.onHanlderFailure(requestCode, errorMsg);
                }
            }
        });
    }

    /** The running application, which the library would have been handed at its init. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
