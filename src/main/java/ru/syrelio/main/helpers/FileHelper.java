package ru.syrelio.main.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.helpers.models.Photo;

/**
 * Файлы приложения: справочная база, фото пользователей и машин (в личной папке приложения)
 */
public class FileHelper {
    private static final int PHOTO_SIZE = 300;
    private static FileHelper instance;

    private final Context context;
    public final boolean hasSDCard;
    public final String SD_CARD_ROOT;
    public final String DB_FILES;
    public final String CAR_FILES;
    public final String USER_FILES;

    public static synchronized FileHelper getInstance() {
        if (instance == null || instance.context != CabbeeApplication.getContext()) {
            instance = new FileHelper(CabbeeApplication.getContext());
        }
        return instance;
    }

    private FileHelper(Context context) {
        this.context = context;
        hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        SD_CARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        DB_FILES = folder(root, "db");
        CAR_FILES = folder(root, "cars");
        USER_FILES = folder(root, "users");
    }

    private static String folder(File root, String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Загрузка через DownloadManager; по окончании система шлёт ACTION_DOWNLOAD_COMPLETE.
     * folder - полный путь или путь от корня SD-карты
     */
    public void downloadFile(Context context, String url, String fileName, String folder) {
        File dir = new File(hasSDCard && !folder.startsWith(SD_CARD_ROOT) ? SD_CARD_ROOT + folder : folder);
        dir.mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= PHOTO_SIZE && options.outHeight / (sampleSize * 2) >= PHOTO_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public void saveBitmap(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Временное фото становится фото
     */
    public void applyNewPhoto(Photo photo) {
        if (photo.isTempPhotoExist() && new File(photo.getTempPhoto()).renameTo(new File(photo.getPhoto()))) {
            photo.setPhoto(true);
        }
    }

    public static void setImage(Photo photo, ImageView view) {
        view.setImageBitmap(getInstance().decodeSampledBitmapFromFile(photo.getPhoto()));
    }

    public static void setTempImage(Photo photo, ImageView view) {
        view.setImageBitmap(getInstance().decodeSampledBitmapFromFile(photo.getTempPhoto()));
    }
}
