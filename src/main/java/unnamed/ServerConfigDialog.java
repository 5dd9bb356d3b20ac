/*
 * Builds and runs a dialog that can't be cancelled, used to create or edit a server configuration
 * stored as a JSONObject. Call initViews for a new entry, or restoreFrom(json) for an existing
 * one, before bindButtons and showDialog. Each of those two methods inflates a fresh dialogView,
 * colours it from VpnSettings, fills the asset spinner from an assets folder and makes the type
 * spinner switch which input rows are visible. The save button gathers every widget into a
 * JSONObject, running several text fields through AppUtils2.encryptWithKey, and passes it to
 * ConfigCallback. restoreFrom reverses this with decryptWithKey, and the image button opens a
 * second form whose numbers are formatted into previewView.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one dialog plus references to its widgets; the widget fields are reassigned each time
 * initViews or restoreFrom inflates a new layout.
 */
public class ServerConfigDialog implements StringConstants {

    /**
     * Used for inflating layouts, reading the assets folder, building the second dialog and
     * showing toasts.
     */
    public final Context context;
    /**
     * Created once in the constructor and never replaced; only its content view changes when
     * initViews or restoreFrom calls setView.
     */
    public final AlertDialog dialog;
    /**
     * Source of the accent colour (getDefaultInt), the dialog style and the night-mode flag that
     * picks black or white label text.
     */
    public final VpnSettings theme;
    /**
     * Application-wide preferences; only their two stored integers for the type and mode spinners
     * are read here.
     */
    public final SharedPreferences prefs;

    /**
     * Null until initViews or restoreFrom runs, so bindButtons must not be called before one of
     * them.
     */
    public View dialogView;
    public Spinner assetSpinner, typeSpinner, modeSpinner, levelSpinner;
    public RadioGroup protocolGroup;
    public EditText hostField, previewView, encodedField, tagField, randomField, noteField, passwordField, secretField;
    public CheckBox randomCheckBox, autoCheckBox;
    public ImageButton qrButton;
    /**
     * Decides whether bindButtons adds an extra true flag to the saved JSON; initViews always sets
     * it, restoreFrom sets it only when the stored JSON has that flag's key.
     */
    public boolean restored = false;

    /**
     * Only builds the empty dialog; no view is attached until initViews or restoreFrom runs.
     */
    public ServerConfigDialog(Context context) {
        this.context = context;
        theme = VpnSettings.getInstance(context);
        prefs = PrideVexApplication.getPrefs();
        dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // With cancelable off, the back key and outside taps don't close the dialog, so it closes
        // only through the cancel or save handlers set in bindButtons.
        dialog.setCancelable(false);
    }

    /**
     * Prepares the dialog for a new entry: widgets get default states and no JSON is read. The
     * listeners set here mirror those in restoreFrom, so a change to one usually belongs in both.
     */
    public void initViews() {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.serverConfigDialog, null);
        // The header takes the accent colour as background, and the title and save button take the
        // same colour.
        dialogView.findViewById(ViewIds.headerBackground).setBackgroundColor(theme.getDefaultInt());
        ((TextView) dialogView.findViewById(ViewIds.titleText)).setTextColor(theme.getDefaultInt());
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getDefaultInt()));

        // These lookups must come before any listener or setter below, since each one uses the
        // fields filled here.
        assetSpinner = dialogView.findViewById(ViewIds.assetSpinner);
        typeSpinner = dialogView.findViewById(ViewIds.typeSpinner);
        modeSpinner = dialogView.findViewById(ViewIds.modeSpinner);
        levelSpinner = dialogView.findViewById(ViewIds.levelSpinner);
        protocolGroup = dialogView.findViewById(ViewIds.protocolGroup);
        hostField = dialogView.findViewById(ViewIds.hostField);
        previewView = dialogView.findViewById(ViewIds.previewField);
        encodedField = dialogView.findViewById(ViewIds.encodedField);
        tagField = dialogView.findViewById(ViewIds.tagField);
        randomCheckBox = dialogView.findViewById(ViewIds.randomCheckBox);
        randomField = dialogView.findViewById(ViewIds.randomField);
        noteField = dialogView.findViewById(ViewIds.noteField);
        passwordField = dialogView.findViewById(ViewIds.passwordField);
        secretField = dialogView.findViewById(ViewIds.secretField);
        qrButton = dialogView.findViewById(ViewIds.qrButton);

        qrButton.setColorFilter(theme.getDefaultInt(), PorterDuff.Mode.SRC_IN);
        autoCheckBox = dialogView.findViewById(ViewIds.autoCheckBox);
        autoCheckBox.setTextColor(theme.getDefaultInt());
        randomCheckBox.setTextColor(theme.getDefaultInt());
        autoCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        randomCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        ((TextView) dialogView.findViewById(ViewIds.serverLabel)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.configLabel)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        // Each of the four section titles gets both the contrast text colour and the accent
        // background.
        for (int id : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) dialogView.findViewById(id)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getDefaultInt());
        }
        for (int id : new int[]{ViewIds.protocolOption1, ViewIds.protocolOption2, ViewIds.protocolOption3}) {
            ((RadioButton) dialogView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        }
        // Recolours the outline of eight text input layouts; this list is the same one that
        // restoreFrom uses.
        for (int id : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.credentialInputLayout, ViewIds.extraInputLayout}) {
            ((TextInputLayout) dialogView.findViewById(id)).setBoxStrokeColor(theme.getDefaultInt());
        }
        // Defaults for a new entry: the random option is on with its field locked, and the first
        // protocol radio is checked.
        randomCheckBox.setChecked(true);
        randomField.setEnabled(false);
        protocolGroup.check(ViewIds.protocolOption1);
        // The type and mode spinners start at positions saved in preferences, or 0 when nothing is
        // saved; the mode spinner is shown but can't be changed.
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // The spinner reports its selection once it is laid out, so the preselected type also sets
        // the first row visibility. Only positions 0 to 3 are handled; any other position leaves
        // visibility as it was.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Position 0 shows the credential field with its own hint, both option rows and
                // the level row, and hides the image button, the extra input and the mode row.
                if (position == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.VISIBLE);
                    qrButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.VISIBLE);
                    qrButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.GONE);
                    qrButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                } else if (position == 3) {
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                    qrButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Checked puts a fixed text into randomField and locks it; unchecked clears it so the user
        // can type a value.
        randomCheckBox.setOnClickListener(v -> {
            if (randomCheckBox.isChecked()) {
                randomField.setText(StringDecoder.decode("", ""));
                randomField.setEnabled(false);
            } else {
                randomField.setText("");
                randomField.setEnabled(true);
            }
        });
        // Opens a second, non-cancellable form on top of the main dialog; its only result is text
        // written into previewView.
        qrButton.setOnClickListener(v -> {
            AlertDialog secondDialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
            View formView = LayoutInflater.from(context).inflate(LayoutIds.customConfigDialog, null);
            EditText ipField = formView.findViewById(ViewIds.ipInput);
            EditText portField = formView.findViewById(ViewIds.portInput);
            EditText uidField = formView.findViewById(ViewIds.uidInput);
            EditText aidField = formView.findViewById(ViewIds.aidInput);
            EditText networkType = formView.findViewById(ViewIds.networkTypeInput);
            EditText security = formView.findViewById(ViewIds.securityInput);
            EditText width = formView.findViewById(ViewIds.widthInput);
            EditText heightInput = formView.findViewById(ViewIds.heightInput);
            ((TextView) formView.findViewById(ViewIds.formTitleText)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            formView.findViewById(ViewIds.headerBackground).setBackgroundColor(theme.getDefaultInt());
            ((TextView) formView.findViewById(ViewIds.formSubtitleText)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            ((TextView) formView.findViewById(ViewIds.titleText)).setTextColor(theme.getDefaultInt());
            formView.findViewById(ViewIds.confirmButton).setBackgroundTintList(ColorStateList.valueOf(theme.getDefaultInt()));
            // The second form's layout has eight input layouts; the ids are shared names but are
            // looked up in formView, not dialogView.
            for (int id : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7, ViewIds.inputLayout8}) {
                ((TextInputLayout) formView.findViewById(id)).setBoxStrokeColor(theme.getDefaultInt());
            }

            // Any of the six Integer.parseInt calls throws on empty, non-numeric or out-of-range
            // input, such as "abc" or "", which lands in the catch.
            formView.findViewById(ViewIds.confirmButton).setOnClickListener(addButton -> {
                try {
                    // The input with id portInput supplies the string ps; the inputs with ids
                    // networkTypeInput, securityInput, uidInput and aidInput are parsed, in that
                    // order, as port, alterId, time and mode.
                    String ps = portField.getText().toString();
                    String addr = StringDecoder.decode("", "") + ipField.getText().toString();
                    String path = StringDecoder.decode("", "");
                    int port = Integer.parseInt(networkType.getText().toString());
                    int alterId = Integer.parseInt(security.getText().toString());
                    int time = Integer.parseInt(uidField.getText().toString());
                    int mode = Integer.parseInt(aidField.getText().toString());
                    String host = StringDecoder.decode("", "");
                    String path1 = StringDecoder.decode("", "");
                    int maxUp = Integer.parseInt(width.getText().toString());
                    int maxDown = Integer.parseInt(heightInput.getText().toString());
                    // Fourteen arguments in this order: addr, ps, path, port, alterId, time, mode,
                    // host, path1, two true flags, an empty string, maxUp, maxDown. A format
                    // string whose specifiers don't match them throws, and that is also caught
                    // below.
                    previewView.setText(String.format(StringDecoder.decode("", ""), addr, ps, path, port, alterId, time, mode, host, path1,
                            Boolean.TRUE, Boolean.TRUE, "", maxUp, maxDown));
                    // The form closes only on success; after a failure it stays open with the
                    // user's input kept.
                    secondDialog.dismiss();
                } catch (Exception e) {
                    // The exception message is logged and also shown as a toast, for example For
                    // input string: "abc" for a bad number.
                    AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            formView.findViewById(ViewIds.cancelButton).setOnClickListener(addButton -> secondDialog.dismiss());
            secondDialog.setCancelable(false);
            // getWindow is non-null here because create() has already run; the animation must be
            // set before show().
            secondDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
            secondDialog.setView(formView);
            secondDialog.show();
        });

        // Lists file names in one assets folder and removes two fixed substrings from each to get
        // the labels shown in the spinner. bindButtons rereads the same listing and indexes it by
        // spinner position, so both rely on the same order.
        try {
            String[] vpn = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> items = new ArrayList<>();
            for (String s : vpn) {
                items.add(s.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            assetSpinner.setAdapter(new AssetListAdapter(context, items));
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
        }
        // A dialog set up for a new entry always asks bindButtons to add the flag when saving.
        restored = true;
        // Must run after all the setup above; showDialog then shows this view.
        dialog.setView(dialogView);

    }

    /**
     * Meant to be called after initViews or restoreFrom and bindButtons, so that the view and the
     * button handlers are in place.
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * Rebuilds the dialog for editing an existing entry: same theming and listeners as initViews,
     * then fills widgets from json. The type spinner is locked, so an entry's type can't be
     * changed here.
     */
    public void restoreFrom(JSONObject json) {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.serverConfigDialog, null);
        dialogView.findViewById(ViewIds.headerBackground).setBackgroundColor(theme.getDefaultInt());
        ((TextView) dialogView.findViewById(ViewIds.titleText)).setTextColor(theme.getDefaultInt());
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        assetSpinner = dialogView.findViewById(ViewIds.assetSpinner);
        typeSpinner = dialogView.findViewById(ViewIds.typeSpinner);
        protocolGroup = dialogView.findViewById(ViewIds.protocolGroup);
        modeSpinner = dialogView.findViewById(ViewIds.modeSpinner);
        levelSpinner = dialogView.findViewById(ViewIds.levelSpinner);
        hostField = dialogView.findViewById(ViewIds.hostField);
        previewView = dialogView.findViewById(ViewIds.previewField);
        encodedField = dialogView.findViewById(ViewIds.encodedField);
        tagField = dialogView.findViewById(ViewIds.tagField);
        randomCheckBox = dialogView.findViewById(ViewIds.randomCheckBox);
        randomField = dialogView.findViewById(ViewIds.randomField);
        noteField = dialogView.findViewById(ViewIds.noteField);
        passwordField = dialogView.findViewById(ViewIds.passwordField);
        secretField = dialogView.findViewById(ViewIds.secretField);
        qrButton = dialogView.findViewById(ViewIds.qrButton);
        qrButton.setColorFilter(theme.getDefaultInt(), PorterDuff.Mode.SRC_IN);
        autoCheckBox = dialogView.findViewById(ViewIds.autoCheckBox);
        autoCheckBox.setTextColor(theme.getDefaultInt());
        randomCheckBox.setTextColor(theme.getDefaultInt());
        autoCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        randomCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
        ((TextView) dialogView.findViewById(ViewIds.configLabel)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.serverLabel)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        for (int id : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) dialogView.findViewById(id)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getDefaultInt());
        }
        for (int id : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.credentialInputLayout, ViewIds.extraInputLayout}) {
            ((TextInputLayout) dialogView.findViewById(id)).setBoxStrokeColor(theme.getDefaultInt());
        }
        // Disabled before the selection is set; the preference-based selection is then overwritten
        // by the stored type further down.
        typeSpinner.setEnabled(false);
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Handles positions 0 to 3 like initViews; position 3 also covers stored type 6, which is
        // shown at position 3.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                if (position == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.VISIBLE);
                    qrButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.VISIBLE);
                    qrButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.credentialInputLayout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.GONE);
                    qrButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                }
                // The else branch is reached only for position 3 and leaves just the extra input
                // layout visible.
                if (position == 6) {
                    typeSpinner.getSelectedItemPosition();
                } else if (position == 3) {
                    dialogView.findViewById(ViewIds.credentialInputLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.primaryOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.customOptionsRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.modeRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extraInputLayout).setVisibility(View.VISIBLE);

                    dialogView.findViewById(ViewIds.levelRow).setVisibility(View.GONE);
                    qrButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        randomCheckBox.setOnClickListener(v -> {
            if (randomCheckBox.isChecked()) {
                randomField.setText(StringDecoder.decode("", ""));
                randomField.setEnabled(false);
            } else {
                randomField.setText("");
                randomField.setEnabled(true);
            }
        });
        // Same second form as in initViews: it parses the same inputs in the same order and writes
        // the formatted string into previewView.
        qrButton.setOnClickListener(v -> {
            AlertDialog secondDialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
            View formView = LayoutInflater.from(context).inflate(LayoutIds.customConfigDialog, null);
            EditText ipField = formView.findViewById(ViewIds.ipInput);
            EditText portField = formView.findViewById(ViewIds.portInput);
            EditText uidField = formView.findViewById(ViewIds.uidInput);
            EditText aidField = formView.findViewById(ViewIds.aidInput);
            EditText networkTypeInput = formView.findViewById(ViewIds.networkTypeInput);
            EditText securityInput = formView.findViewById(ViewIds.securityInput);
            EditText widthInput = formView.findViewById(ViewIds.widthInput);
            EditText heightInput = formView.findViewById(ViewIds.heightInput);
            ((TextView) formView.findViewById(ViewIds.formTitleText)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            formView.findViewById(ViewIds.headerBackground).setBackgroundColor(theme.getDefaultInt());
            ((TextView) formView.findViewById(ViewIds.formSubtitleText)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            ((TextView) formView.findViewById(ViewIds.titleText)).setTextColor(theme.getDefaultInt());
            formView.findViewById(ViewIds.confirmButton).setBackgroundTintList(ColorStateList.valueOf(theme.getDefaultInt()));
            for (int id : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7, ViewIds.inputLayout8}) {
                ((TextInputLayout) formView.findViewById(id)).setBoxStrokeColor(theme.getDefaultInt());
            }

            formView.findViewById(ViewIds.confirmButton).setOnClickListener(addButton -> {
                try {
                    // Any parse or format exception goes to the catch below and keeps the form
                    // open.
                    String ps = portField.getText().toString();
                    String addr = StringDecoder.decode("", "") + ipField.getText().toString();
                    String path = StringDecoder.decode("", "");
                    int port = Integer.parseInt(networkTypeInput.getText().toString());
                    int alterId = Integer.parseInt(securityInput.getText().toString());
                    int time = Integer.parseInt(uidField.getText().toString());
                    int mode = Integer.parseInt(aidField.getText().toString());
                    String host = StringDecoder.decode("", "");
                    String path1 = StringDecoder.decode("", "");
                    int maxUp = Integer.parseInt(widthInput.getText().toString());
                    int maxDown = Integer.parseInt(heightInput.getText().toString());
                    String query = String.format(StringDecoder.decode("", ""), addr, ps, path, port, alterId, time, mode, host, path1,
                            Boolean.TRUE, Boolean.TRUE, "", maxUp, maxDown);

                    previewView.setText(query);
                    secondDialog.dismiss();
                } catch (Exception e) {
                    AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            formView.findViewById(ViewIds.cancelButton).setOnClickListener(cancelButton -> secondDialog.dismiss());
            secondDialog.setCancelable(false);
            secondDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
            secondDialog.setView(formView);
            secondDialog.show();
        });

        // Builds the same asset labels as initViews; the next block matches the stored asset name
        // against labels built the same way.
        try {
            String[] vpn = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> items = new ArrayList<>();
            for (String s : vpn) {
                items.add(s.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            assetSpinner.setAdapter(new AssetListAdapter(context, items));
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
        }

        // Every getString, getInt or getBoolean throws when its key is missing, which skips the
        // rest of this block. For example, a JSON without the note key leaves note, password,
        // secret, the restored flag, protocol and random field at layout defaults, and leaves
        // restored at its previous value.
        try {
            String[] vpn = context.getAssets().list(StringDecoder.decode("", ""));
            // Every index is checked and the last match wins; if no name matches, the asset
            // spinner keeps its default selection.
            for (int i = 0; i < vpn.length; i++) {
                if (vpn[i].replace(StringDecoder.decode("","") ,"")
                        .replace(StringDecoder.decode("","") ,"")
                        .equals(json.getString(StringDecoder.decode("", ""))))
                    assetSpinner.setSelection(i);
            }
            // A stored type of 6 is shown at spinner position 3
            int position = json.getInt(StringDecoder.decode("", ""));
            // Undoes the mapping in bindButtons: a stored 6 selects position 3, and any other
            // number, for example 2, selects that position directly.
            if(position == 6)
                typeSpinner.setSelection(3);
            else
                typeSpinner.setSelection(position);

            modeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            levelSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            hostField.setText(json.getString(StringDecoder.decode("", "")));
            // The boolean key decides whether the stored text is decrypted into previewView or the
            // field is left blank.
            previewView.setText(json.getBoolean(StringDecoder.decode("", "")) ? AppUtils2.decryptWithKey(json.getString(StringDecoder.decode("", ""))) : "");
            // optString returns an empty value for a missing key instead of throwing, so entries
            // without this field don't abort the restore.
            encodedField.setText(AppUtils2.decryptWithKey(json.optString(StringDecoder.decode("", ""))));
            tagField.setText(json.getString(StringDecoder.decode("", "")));
            randomCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // Entries saved without this key load with the auto option unchecked rather than
            // failing.
            autoCheckBox.setChecked(json.has(StringDecoder.decode("", "")) ? json.getBoolean(StringDecoder.decode("", "")) : false);
            noteField.setText(json.getString(StringDecoder.decode("", "")));
            passwordField.setText(AppUtils2.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            secretField.setText(AppUtils2.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            // Carries the presence of the flag forward, so saving again writes it only if the
            // loaded entry had it.
            restored = json.has(StringDecoder.decode("", ""));
            for (int id : new int[]{ViewIds.protocolOption1, ViewIds.protocolOption2, ViewIds.protocolOption3}) {
                ((RadioButton) dialogView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getDefaultInt()));
            }
            // Three separate comparisons of the stored protocol string; if none match, no radio is
            // checked and getProtocolType will return its third value on save.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.protocolOption1);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.protocolOption2);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.protocolOption3);
            // When the random option was stored as on, the field gets the fixed text and is
            // locked; otherwise the stored encrypted value is decrypted into an editable field.
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                randomField.setText(StringDecoder.decode("", ""));
                randomField.setEnabled(false);
            } else {
                randomField.setEnabled(true);
                randomField.setText(AppUtils2.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            }
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
        }
        // Called outside the try, so the view is attached even when reading the JSON failed
        // partway.
        dialog.setView(dialogView);

    }

    /**
     * Binds to whichever dialogView was inflated last, so it must follow initViews or restoreFrom;
     * called before them, dialogView is null and the first lookup throws.
     */
    public void bindButtons(ConfigCallback callback) {
        // Cancel just closes the dialog; the callback isn't called and nothing is saved.
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(v -> dialog.dismiss());
        // Any exception inside the save handler, such as an empty spinner or an asset listing
        // error, is only logged; the dialog stays open and the callback is not called.
        dialogView.findViewById(ViewIds.saveButton).setOnClickListener(v -> {
            JSONObject json = new JSONObject();
            try {
                // A spinner with no adapter or no items reports position -1, which makes the vpn
                // lookup below throw and lands in the catch.
                int spinner1Position = assetSpinner.getSelectedItemPosition();
                String[] vpn = context.getAssets().list(StringDecoder.decode("", ""));
                // The stored type is normally the spinner position, except for the item whose
                // label matches a fixed text, which is stored as 6 so restoreFrom can map it back
                // to position 3.
                int spinner2Position = typeSpinner.getSelectedItemPosition();
                // The type whose label matches is stored as 6
                if(typeSpinner.getSelectedItem().toString().equals(StringDecoder.decode("", "")))
                    spinner2Position = 6;

                // Type 0 requires a level other than the first: the toast is shown and the handler
                // returns early, with nothing saved and the dialog still open.
                if(spinner2Position == 0 && levelSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stores the asset label, not its index, by stripping the same two substrings from
                // the reread file name; restoreFrom finds the index again by comparing names.
                json.put(StringDecoder.decode("", ""), vpn[spinner1Position].replace(StringDecoder.decode("","") ,"")
                        .replace(StringDecoder.decode("","") ,""));
                json.put(StringDecoder.decode("", ""), spinner2Position);
                json.put(StringDecoder.decode("", ""), getProtocolType());
                json.put(StringDecoder.decode("", ""), hostField.getText().toString());
                // The device id from AppUtils is stored with each saved entry.
                json.put(StringDecoder.decode("", ""), AppUtils.getDeviceId(context));
                // The preview, encoded, random, password and secret texts are stored only through
                // encryptWithKey; restoreFrom decrypts the same keys back.
                json.put(StringDecoder.decode("", ""), AppUtils2.encryptWithKey(previewView.getText().toString()));
                json.put(StringDecoder.decode("", ""), AppUtils2.encryptWithKey(encodedField.getText().toString()));
                json.put(StringDecoder.decode("", ""), tagField.getText().toString());
                // The random option's checked state is stored beside its encrypted text;
                // restoreFrom reads the boolean first to decide whether to use the fixed text or
                // decrypt the stored one.
                json.put(StringDecoder.decode("", ""), randomCheckBox.isChecked());
                json.put(StringDecoder.decode("", ""), autoCheckBox.isChecked());
                json.put(StringDecoder.decode("", ""), AppUtils2.encryptWithKey(randomField.getText().toString()));
                json.put(StringDecoder.decode("", ""), noteField.getText().toString());
                json.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition());
                json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
                json.put(StringDecoder.decode("", ""), AppUtils2.encryptWithKey(passwordField.getText().toString()));
                json.put(StringDecoder.decode("", ""), AppUtils2.encryptWithKey(secretField.getText().toString()));
                // The key for this flag is added only when restored is true, so its absence is
                // what restoreFrom reads as false.
                if (restored) {
                    json.put(StringDecoder.decode("", ""), true);
                }
                // The callback gets the complete JSON before the dialog is dismissed.
                callback.onConfigSaved(json);
                dialog.dismiss();
            } catch (Exception e) {
                AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
            }
        });
    }

    /**
     * Turns the checked radio into the stored protocol string; any id other than the first two
     * options, including -1 when nothing is checked, returns the third value.
     */
    public final String getProtocolType() {
        if (protocolGroup.getCheckedRadioButtonId() == ViewIds.protocolOption1)
            return StringDecoder.decode("", "");
        else if (protocolGroup.getCheckedRadioButtonId() == ViewIds.protocolOption2)
            return StringDecoder.decode("", "");
        else
            return StringDecoder.decode("", "");
    }

}
