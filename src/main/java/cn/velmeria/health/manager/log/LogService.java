/*
 * Appends timestamped tag and message entries to a per-day text file under external storage.
 * Callers use the static startActionLog, which puts the tag and message into an Intent with a
 * fixed action. onHandleIntent checks that action and passes both values to writeLog. writeLog
 * names the file by today's date and appends one entry to it.
 */
package cn.velmeria.health.manager.log;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.velmeria.health.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogService extends IntentService {
    /**
     * Both startActionLog and onHandleIntent use this action, and intents carrying any other
     * action are ignored.
     */
    private static final String ACTION_LOG = "cn.velmeria.health.log";
    private static final String EXTRA_TAG = "cn.velmeria.health.manager.log.extra.tag";
    private static final String EXTRA_MSG = "cn.velmeria.health.manager.log.extra.msg";

    /**
     * These formatters are kept as fields and reused for every write. IntentService handles its
     * intents one at a time on its worker thread, so they are not used concurrently from within
     * this service.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public LogService() {
        super("LogService");
    }

    public static void startActionLog(Context context, String tag, String msg) {
        Intent intent = new Intent(context, LogService.class);
        intent.setAction(ACTION_LOG);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_MSG, msg);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_LOG.equals(intent.getAction())) {
            String tag = intent.getStringExtra(EXTRA_TAG);
            String msg = intent.getStringExtra(EXTRA_MSG);
            writeLog(tag, msg);
        }
    }

    /**
     * Gives one file per calendar day, named in the form yyyy-MM-dd followed by .txt, so entries
     * move to a new file when the date changes.
     */
    public String getFileName() {
        return dateFormat.format(new Date()) + ".txt";
    }

    private void writeLog(String tag, String msg) {
        // The tag is padded to at least ten characters, left-aligned, so messages line up. Longer
        // tags are not cut. Each entry ends with a blank line.
        String timeStr = timeFormat.format(new Date()) + "  " + String.format("%-10s", tag) + "  " + msg + "\n\n";

        FileWriter writer = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/health/log", getFileName());
            // Parent directories are created before the file itself. mkdirs simply returns false
            // when they already exist.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Passing true opens the file in append mode, so earlier entries from the same day are
            // kept.
            writer = new FileWriter(file, true);
            writer.append(timeStr);
            writer.flush();
        } catch (IOException e) {
            // A failed write is only printed, so logging errors never reach the caller.
            e.printStackTrace();
        } finally {
            // This runs whether or not the write succeeded.
            StorageUtils.closeStream(writer);
        }
    }
}
