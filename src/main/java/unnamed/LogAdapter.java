/*
 * Shows the app's log in a RecyclerView and keeps it in step with Logger. Logger calls arrive
 * through onNewEntry and onEntriesReset and are posted to a Handler, so list changes and observer
 * notifications run on the Handler's looper thread. Two lists are kept: entries holds the full,
 * capped log, and filteredEntries holds only entries whose level priority is at or below
 * levelThreshold. Item count, binding and item ids all read filteredEntries. Registered observers
 * are mirrored in a local list so handleMessage can call onChanged on each one directly.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LogAdapter extends RecyclerView.Adapter implements Logger.LogListener, Handler.Callback, View.OnTouchListener {
    /**
     * Full log in arrival order. Trimming replaces the Vector with a new one, so outside
     * references to it go stale after a trim.
     */
    public Vector entries = new Vector<LogEntry>();

    /**
     * Visible subset. Adapter positions index into this list, not into entries.
     */
    public final Vector filteredEntries = new Vector();
    /**
     * Kept in step by the register and unregister overrides so handleMessage can notify each
     * observer itself.
     */
    public final Vector observers = new Vector();

    /**
     * Passed to formatTime as its mode. It is nonzero and neither 1 nor 2, so it selects the
     * system time format.
     */
    public final int defaultMode = -100;
    /**
     * Entries pass the filter when their level priority is at most this value. With 2, a
     * priority-3 entry stays in entries but is not shown.
     */
    public int levelThreshold = 2;

    public final boolean enabled = false;

    public Handler handler;

    public final Context context;
    public final LinearLayoutManager layoutManager;

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.context = context;
        this.layoutManager = layoutManager;
        reloadEntries();
        if (handler == null) {
            // The Handler binds to the looper of the thread running the constructor, and every
            // message below is handled on that thread.
            handler = new Handler(this);
        }
        // Registers after the initial snapshot is loaded, so later entries arrive through
        // onNewEntry.
        Logger.addListener(this);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        observers.remove(observer);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView messageView;

        public ItemViewHolder(View v) {
            super(v);
            timeView = v.findViewById(ViewIds.logTime);
            messageView = v.findViewById(ViewIds.logMessage);

            int size = 7;
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * Returns whether the visible list may have changed, which tells handleMessage whether to
     * notify observers and scroll. After a trim it returns true even if the new entry itself is
     * filtered out.
     */
    public final boolean addEntry(LogEntry entry) {
        entries.add(entry);
        // Once the log grows past 1000 entries, drop the oldest 50.
        if (entries.size() > 1000) {
            Vector previous = entries;
            entries = new Vector<LogEntry>(entries.size());

            // Example: the 1001st add makes size 1001, and copying indexes 50 to 1000 leaves 951
            // entries.
            for (int i = 50; i < previous.size(); i++) {
                entries.add((LogEntry) previous.elementAt(i));
            }
            // The old filtered list may point at dropped entries, so it is rebuilt from the
            // trimmed log.
            rebuildFiltered();

            return true;
        } else {
            try {
                // An exception here, for example from getLevel, is swallowed. The entry stays in
                // entries, is not shown, and the method returns false.
                if (entry.getLevel().getPriority() <= levelThreshold) {
                    filteredEntries.add(entry);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void pauseLogging() {
        Logger.pause();
    }

    /**
     * Mode 0 gives an empty string. Mode 2 uses a SimpleDateFormat pattern with the default
     * locale, and mode 1 uses a pattern without an explicit locale. Any other mode uses the
     * device's time format from the context, which follows its 12 or 24 hour setting.
     */
    public final String formatTime(LogEntry entry, int timeFormat) {
        if (timeFormat != 0) {
            Date time = new Date(entry.getTime());
            String fmt;
            java.text.DateFormat format;

            if (timeFormat == 2) {
                fmt = StringDecoder.decode("", "");
                format = new SimpleDateFormat(fmt, Locale.getDefault());
            } else if (timeFormat == 1) {
                fmt = StringDecoder.decode("", "");
                format = new SimpleDateFormat(fmt);
            } else {
                format = DateFormat.getTimeFormat(context);
            }

            return format.format(time);
        }
        return "";
    }

    /**
     * Clears first and then refills. If an entry throws midway, the filtered list stays partly
     * built until the next rebuild.
     */
    public final void rebuildFiltered() {
        try {
            filteredEntries.clear();

            for (LogEntry entry : (Vector<LogEntry>) entries) {
                if (entry.getLevel().getPriority() <= levelThreshold) {
                    filteredEntries.add(entry);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the log with Logger's current snapshot. It does not notify observers; callers in
     * handleMessage do that.
     */
    public final void reloadEntries() {
        entries.clear();
        Collections.addAll(entries, Logger.getEntries());
        rebuildFiltered();
    }

    /**
     * Always returns true, so the long click is consumed even when the copy fails. The
     * confirmation appears only when the copy succeeds.
     */
    public final boolean copyText(String text, View v) {
        boolean copied = AppUtils2.copyToClipboard(context, text);
        if (copied)
            AppUtils.showMessage(context.getResources().getString(StringIds.copiedToClipboard), StringDecoder.decode("", ""));
        return true;
    }

    /**
     * Time text and message are set from the filtered entry at this position. The copy text is the
     * formatted time prefix plus the raw message, without HTML rendering. On any exception the
     * error is logged and the method returns before the long-click listener is set.
     */
    public void bindViewHolder(ItemViewHolder holder, int position) {
        String content;
        try {
            VpnSettings vpnSettings = VpnSettings.getInstance(context);
            int defaultColor = vpnSettings.getDefaultInt();
            holder.timeView.setTextColor(defaultColor);

            LogEntry entry = (LogEntry) filteredEntries.get(position);
            String message = entry.getText(context);
            String timeFormat = formatTime(entry, defaultMode);
            content = (!timeFormat.isEmpty() ? String.format(StringDecoder.decode("", ""), timeFormat) : "") + message;
            holder.timeView.setText(String.format(StringDecoder.decode("", ""), timeFormat));
            // The message is rendered as HTML, while the copied text keeps the markup.
            holder.messageView.setText(Html.fromHtml(message));
        } catch (Exception e) {
            Logger.logError(e);
            return;
        }
        // The lambda needs an effectively final copy of content.
        String finalContent = content;
        holder.messageView.setOnLongClickListener(view -> copyText(finalContent, view));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v2 = layoutInflater.inflate(LayoutIds.logItem, parent, false);
        // Returns false from onTouch, so touches are observed but not consumed and clicks still
        // reach the view.
        v2.setOnTouchListener(this);
        return new ItemViewHolder(v2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    public void scrollToBottom() {
        // Uses the layout manager's item count, which tracks the adapter's visible items.
        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView v) {
        super.onAttachedToRecyclerView(v);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        observers.add(observer);
    }

    @Override
    public void onEntriesReset() {
        // Message 1 makes the handler notify observers and reload the snapshot.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onNewEntry(LogEntry entry) {
        // The entry travels as a Parcelable in the message Bundle. handleMessage reads it back
        // with the same decoded key.
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringDecoder.decode("", ""), entry);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Message codes: 0 adds one entry, 1 reloads everything from Logger, 2 only notifies, and 3
     * re-filters and then notifies. Every message reports itself as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle data = msg.getData();
            LogEntry entry = data.getParcelable(StringDecoder.decode("", ""));
            boolean added = addEntry(entry);
            if (added) {

                for (int u = 0; u < observers.size(); u++) {
                    ((RecyclerView.AdapterDataObserver) observers.get(u)).onChanged();
                }

                // Scrolls only when the visible list may have changed, so a hidden entry does not
                // move the view.
                scrollToBottom();
            }
        } else if (msg.what == 1) {
            for (int u = 0; u < observers.size(); u++) {
                ((RecyclerView.AdapterDataObserver) observers.get(u)).onChanged();
            }
            // Observers are notified before the reload in this branch.
            reloadEntries();
        } else if (msg.what == 2) {
            for (int u = 0; u < observers.size(); u++) {
                ((RecyclerView.AdapterDataObserver) observers.get(u)).onChanged();
            }
        } else if (msg.what == 3) {
            rebuildFiltered();
            for (int u = 0; u < observers.size(); u++) {
                ((RecyclerView.AdapterDataObserver) observers.get(u)).onChanged();
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return filteredEntries.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }


    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, so two entries with equal hashes share an id.
        return filteredEntries.get(position).hashCode();
    }
}
