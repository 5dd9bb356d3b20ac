/*
 * Collects intents for a synthetic back stack, with the root first and the target last, and
 * launches them as a fresh task. addParentActivities finds an activity's parent intent, first from
 * the activity and then from manifest metadata through NavUtils. addParentChain then adds that
 * parent's ancestors ahead of it. startActivities flags the root to clear and replace any existing
 * task.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskStackBuilder2 implements Iterable {
    /**
     * Launch order: index 0 becomes the bottom of the task.
     */
    public final ArrayList intents = new ArrayList();
    public final Context context;

    public interface SupportParentActivity {

        Intent getSupportParentActivityIntent();
    }

    public TaskStackBuilder2(Context context) {
        this.context = context;
    }

    public static TaskStackBuilder2 create(Context context) {
        return new TaskStackBuilder2(context);
    }

    public TaskStackBuilder2 addIntent(Intent nextIntent) {
        intents.add(nextIntent);
        return this;
    }

    public TaskStackBuilder2 addParentActivities(Activity sourceActivity) {
        Intent parent = null;
        if (sourceActivity instanceof SupportParentActivity) {
            parent = ((SupportParentActivity) sourceActivity).getSupportParentActivityIntent();
        }
        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }
        if (parent != null) {
            ComponentName target = parent.getComponent();
            if (target == null) {
                // An implicit parent intent is resolved to a concrete component so its own parent
                // can be looked up.
                target = parent.resolveActivity(context.getPackageManager());
            }
            addParentChain(target);
            addIntent(parent);
        }
        return this;
    }

    public TaskStackBuilder2 addParentChain(ComponentName sourceActivityName) {
        // Each ancestor is inserted at this same index, which pushes earlier ones after it.
        // Example: for C with parent B and grandparent A, inserting B and then A at index 0 gives
        // [A, B], and C's intent is appended afterwards.
        int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(context, sourceActivityName);
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
            }
            return this;
        } catch (PackageManager.NameNotFoundException e) {
            // A component missing from the package manifest surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public void startActivities() {
        startActivities(null);
    }

    public void startActivities(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }

        Intent[] intents = (Intent[]) this.intents.toArray(new Intent[0]);
        // Only a copy of the root intent gets the new-task, clear-task and task-on-home flags, so
        // the stored intents are left unchanged.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // If ContextCompat.startActivities reports failure, only the last intent is launched,
        // alone in a new task.
        if (!ContextCompat.startActivities(context, intents,
                options)) {
            Intent lastIntent = new Intent(intents[intents.length - 1]);
            lastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lastIntent);
        }
    }

    @Override
    public Iterator iterator() {
        return intents.iterator();
    }
}
