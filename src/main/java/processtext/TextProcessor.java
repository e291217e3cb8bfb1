/*
 * Finds the activities that accept ACTION_PROCESS_TEXT for plain text, lists them by class name
 * and label, and starts a chosen one for a result. Each start gets a fresh request code that is
 * mapped to the caller's ChannelResult. onActivityResult later removes that entry and answers it
 * once. The activity's result callback must forward to onActivityResult, or no reply arrives.
 */
package processtext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.util.HashMap;
import java.util.List;
import plugins.ChannelResult;

/** Lists and starts, for a result, the activities of the app's activity that process text. */
public class TextProcessor {
    private final Activity activity;
    private final HashMap<Integer, ChannelResult> pending = new HashMap<>();
    /**
     * Starts at 1 and grows by one per launch, so each launch gets its own key in pending.
     */
    private int nextRequestCode = 1;

    public TextProcessor(Activity activity) {
        this.activity = activity;
    }

    private List<ResolveInfo> textActivities() {
        // Listing and launching share this query, so an id is accepted only if it would also be
        // listed.
        return activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0);
    }

    /** Activity class name to label. */
    public HashMap<String, String> queryTextActions() {
        PackageManager packageManager = activity.getPackageManager();
        HashMap<String, String> actions = new HashMap<>();
        for (ResolveInfo info : textActivities()) {
            // Keyed by class name, so two activities with the same class name in different
            // packages leave only the last one.
            actions.put(info.activityInfo.name, info.loadLabel(packageManager).toString());
        }
        return actions;
    }

    public void processTextAction(String id, String text, boolean readOnly, ChannelResult result) {
        for (ResolveInfo info : textActivities()) {
            if (info.activityInfo.name.equals(id)) {
                int requestCode = nextRequestCode++;
                // Registered before the launch, so a result that comes back always finds an entry
                // to answer.
                pending.put(requestCode, result);
                Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setClassName(info.activityInfo.packageName, id).setType("text/plain")
                        .putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly);
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        // Reached when no listed activity has this class name; nothing is stored in pending.
        throw new IllegalStateException("Text processing activity not found: " + id);
    }

    /** Answers the call that started requestCode with the processed text; a cancelled one gets null. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelResult result = pending.remove(requestCode);
        if (result == null) {
            // Codes this class never issued are left for other handlers of the activity result.
            return false;
        }
        result.success(resultCode == Activity.RESULT_OK ? data.getStringExtra(Intent.EXTRA_PROCESS_TEXT) : null);
        return true;
    }
}
