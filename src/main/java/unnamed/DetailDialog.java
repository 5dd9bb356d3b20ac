/*
 * Callers first call prepareNew or prepareEdit, which inflates the form. They then call
 * setOnSaveListener, which wires that form's buttons, and finally show. Calling setOnSaveListener
 * before a prepare finds formView null. On save, source decides how each field is read back, and
 * the built object goes to the ConfigCallback.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Edits a network entry of the kinds that have no form of their own (types 3, 4 and 5): one text
 * field per field of the entry. Values that were not text are read back as JSON (numbers, booleans).
 * A new entry starts as a copy of the last entry of the network list.
 */
public class DetailDialog {
    public final Context context;
    public final AlertDialog dialog;
    public final VpnSettings settings;

    public View formView;
    public JSONObject source = new JSONObject();
    public final Map<String, EditText> fields = new LinkedHashMap<>();

    public DetailDialog(Context context) {
        this.context = context;
        settings = VpnSettings.getInstance(context);
        // The dialog cannot be dismissed with back or an outside tap; only the form's buttons
        // close it.
        dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        dialog.setCancelable(false);
    }

    public void prepareNew() {
        try {
            // A missing stored list reads as "[]", and unreadable JSON falls back to a blank form
            // with no fields.
            JSONArray entries = new JSONArray(PrideVexApplication.getPrefs().getString(StringConstants.KEY_NETWORKS, "[]"));
            prepareEdit(entries.length() > 0 ? entries.getJSONObject(entries.length() - 1) : new JSONObject());
        } catch (Exception e) {
            prepareEdit(new JSONObject());
        }
    }

    public void prepareEdit(JSONObject entry) {
        source = entry;
        // Each prepare inflates a new form, so fields from an earlier prepare never pile up in the
        // container; fields is cleared to match.
        formView = LayoutInflater.from(context).inflate(LayoutIds.detailDialog, null);
        formView.findViewById(ViewIds.headerBackground).setBackgroundColor(settings.getDefaultInt());
        ((TextView) formView.findViewById(ViewIds.titleText)).setTextColor(settings.getDefaultInt());
        formView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        LinearLayout container = formView.findViewById(ViewIds.fieldContainer);
        fields.clear();
        Iterator<String> keys = entry.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            EditText field = new EditText(context);
            field.setHint(key);
            // Each value is shown as its toString text, so 8080 shows as "8080", true as "true"
            // and a JSON null as "null".
            field.setText(entry.opt(key).toString());
            container.addView(field);
            fields.put(key, field);
        }
        dialog.setView(formView);
    }

    public void setOnSaveListener(ConfigCallback callback) {
        formView.findViewById(ViewIds.cancelButton).setOnClickListener(v -> dialog.dismiss());
        formView.findViewById(ViewIds.saveButton).setOnClickListener(v -> {
            try {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, EditText> field : fields.entrySet()) {
                    String text = field.getValue().getText().toString();
                    // The value's type in source picks the reading: a former string is kept as
                    // typed and anything else is parsed, so "443" becomes the number 443 and
                    // "false" a boolean.
                    json.put(field.getKey(), source.opt(field.getKey()) instanceof String
                            ? text : new JSONTokener(text).nextValue());
                }
                callback.onConfigSaved(json);
                dialog.dismiss();
            } catch (Exception e) {
                // A field that fails to parse (an emptied number field, for one) stops the save;
                // the error is only logged and the dialog stays open.
                AppUtils.log(DetailDialog.class.getSimpleName(), e.getMessage());
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
