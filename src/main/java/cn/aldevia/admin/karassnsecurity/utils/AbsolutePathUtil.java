/*
 * Turns a Uri into a file system path, or null when none can be found. getRealPathFromUri picks a
 * strategy from the form of the Uri. Storage-access document Uris are recognised by their
 * authority and decoded from their document id. Plain content Uris are looked up in their _data
 * column through getDataColumn, and file Uris give their path directly. The three authority checks
 * only compare strings and never contact a provider.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public class AbsolutePathUtil {

    /**
     * 获得Uri的绝对路径
     *
     * @param context
     * @param uri
     * @return 如果uri对应的文件存在, 那么返回该文件的绝对路径, 否则返回null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Uri contentUri = null;
        String filePath = null;
        // Document Uris exist from KitKat on, so this branch is guarded by the SDK level; older
        // devices and non-document Uris fall through to the scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                // An id such as "primary:Music/a.mp3" splits into the volume and the relative
                // path, giving the external storage root plus "/Music/a.mp3". Any other volume
                // leaves the result null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                String documentId = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already carries the path, so "raw:/sdcard/Download/x.pdf" yields
                // "/sdcard/Download/x.pdf". An all-digit id such as "42" is instead appended to
                // the public downloads table and that row's _data is read. Any other id form gives
                // null.
                if (documentId.startsWith("raw:")) {
                    filePath = documentId.substring(4);
                } else if (TextUtils.isDigitsOnly(documentId)) {
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, downloadUri, null, null);
                }
            } else if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // An id such as "audio:123" selects the external audio table and the row whose _id
                // is 123. An unknown type leaves contentUri null, so the method returns null.
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Images._ID is the common _id column name, so the same selection also works on
                // the video and audio tables.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {split[1]};
                if (contentUri != null) {
                    filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取对应的路径
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 获取数据库表中的_data列，返回Uri对应的文件路径
     *
     * @return
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        // Only the _data column is requested and only the first row is read; a null or empty
        // cursor leaves the result null.
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider's result lacks the column. This method catches nothing,
                // so that exception and any query exception reach the caller, with the cursor
                // still closed in finally.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is ExternalStorageProvider
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        // Exact match on the authority; any other provider, even one serving the same files, is
        // not recognised.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is DownloadsProvider
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
