/*
 * Rebuilds the shared ringtone list held by RTManager from the device's audio library, on an
 * IntentService worker thread. Each request clears the list, adds every row of the external audio
 * table and then of the internal one, and sorts the result. It then sends a local broadcast so
 * listeners can reload. The static flag stays raised for the whole run so other code can tell that
 * a scan is in progress.
 */
package cn.aldevia.admin.karassnsecurity.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.bean.RingToneInfo;
import cn.aldevia.admin.karassnsecurity.manager.RTManager;

public class ScanService extends IntentService {
    /**
     * Static so callers can check it without a service reference. It is true from the start of
     * onHandleIntent until after the finish broadcast, and IntentService runs queued requests one
     * at a time on its worker thread.
     */
    public static boolean isScanning = false;
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for this
     * action get it.
     */
    public static final String ACTION_SCAN_FINISH = "action_scan_finish";



    public ScanService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isScanning = true;
        // Clearing first makes each scan a full rebuild; without it a second scan would add every
        // file again. Keep the order clear, external, internal, sort so that the broadcast below
        // announces a complete, sorted list.
        RTManager.getInstance().clearRingTones();
        scanExternalMedia();
        scanInternalMedia();
        RTManager.getInstance().sortRingTones();

        //发送扫描完成消息
        Intent finishBroadcast = new Intent(ACTION_SCAN_FINISH);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishBroadcast);
        isScanning = false;
    }

    private void scanExternalMedia() {
        Cursor cursor = null;
        try {
            // A null projection returns all columns, which is why the loop looks each column up by
            // name. Any failure on a row is caught below, which ends this table's scan but keeps
            // the rows already added.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    // 歌曲的绝对地址
                    String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 歌曲的名字
                    String title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                    RingToneInfo ringToneInfo = new RingToneInfo();
                    ringToneInfo.setTitle(title);
                    ringToneInfo.setUri(url);
                    ringToneInfo.setSize(fileSize);
                    ringToneInfo.setDuration(duration);
                    RTManager.getInstance().addRingTone(ringToneInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released even when a row fails partway
                // through.
                cursor.close();
            }
        }
    }

    public void scanInternalMedia() {
        Cursor cursor = null;
        try {
            String[] mediaProjections = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.TITLE
            };
            // The loop reads positions 1 to 4 in this projection's order (DATA, DURATION, SIZE,
            // TITLE). Reordering the array without changing those indexes would put values into
            // the wrong fields. Rows come back in ascending _ID order.
            cursor = MyApp.getInstance().getContentResolver()
                    .query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                            mediaProjections, null, null,
                            MediaStore.Audio.Media._ID + " asc");
            // A null cursor means there is nothing to scan; returning inside try still runs the
            // finally block.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                RingToneInfo ringToneInfo = new RingToneInfo();
                ringToneInfo.setUri(cursor.getString(1));
                ringToneInfo.setDuration(cursor.getLong(2));
                ringToneInfo.setSize(cursor.getLong(3));
                ringToneInfo.setTitle(cursor.getString(4));
                RTManager.getInstance().addRingTone(ringToneInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
