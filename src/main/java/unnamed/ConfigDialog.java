/*
 * Builds a modal form for creating or editing a connection profile and returns the result to a
 * caller as a JSON object. A caller constructs the dialog and fills it with either setupNewForm
 * (blank entry) or loadFromJson (existing entry), then calls bindButtons and showDialog. The setup
 * method must run first, because bindButtons and every handler read formView and the widget fields
 * it assigns. The protocol spinner's listener shows and hides field groups by position, the check
 * boxes toggle optional sections, and a date picker records an expiry in selectedDateMillis.
 * onSaveClicked reads every widget back, passes several values through the AppUtils2 encryption
 * helpers and delivers the JSON to a ConfigCallback.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance owns one AlertDialog for its whole life; each setup call inflates a new form view
 * and attaches it to that same dialog.
 */
public class ConfigDialog implements StringConstants {
    /**
     * Used to inflate the layout, list assets, build the date picker and show toasts.
     */
    public final Context context;
    public final AlertDialog dialog;
    /**
     * Supplies the dialog theme, the accent colour from getDefaultInt and the night-mode flag that
     * decides black or white label text.
     */
    public final VpnSettings settings;
    /**
     * Supplies the default protocol and level spinner positions when a form is built, with 0 as
     * the fallback.
     */
    public final SharedPreferences prefs;

    /**
     * Every widget field is null until setupNewForm or loadFromJson runs. extraInput is looked up
     * only by loadFromJson, so it stays null after setupNewForm.
     */
    public EditText nameField, portInput, hostInput, keyField, remarkInput, secretInput,
            idInput, passwordInput, addressInput, pathInput, userInput, tokenInput,
            noteInput, nameInput, extraInput;

    public Spinner protocolSpinner, modeSpinner, fileSpinner, levelSpinner;
    public CheckBox extraCheck, autoCheck, expiryCheck;
    public TextView dateText;
    public TextInputLayout dateLayout;
    public View formView;
    /**
     * Always -100, which is nonzero and neither 2 nor 1, so formatDateTime(mode) takes its last
     * branch and returns the current time in the device's time format.
     */
    public final int mode = -100;
    /**
     * setupNewForm sets this to true, and loadFromJson sets it from whether the JSON has a
     * particular key. onSaveClicked adds an extra true entry only while it is set.
     */
    public boolean loaded = false;

    /**
     * A value of 0 means no expiry. The picker, a loaded profile or a rejection resets this field,
     * and onSaveClicked writes it as the numeric prefix of a composite expiry string.
     */
    public long selectedDateMillis = 0;

    /**
     * Any later setup call reuses the dialog built here.
     */
    public ConfigDialog(Context context) {
        this.context = context;
        settings = VpnSettings.getInstance(context);
        prefs = PrideVexApplication.getPrefs();
        dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        // The dialog cannot be cancelled, so back presses and outside touches do not close it;
        // only onCloseClicked or a successful onSaveClicked dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * Wired only by loadFromJson and behaves the same as onAutoCheckClicked: the token field
     * follows the box's checked state.
     */
    private void onAutoCheckChanged(View v) {
        if (autoCheck.isChecked()) {
            formView.findViewById(ViewIds.tokenLayout).setVisibility(View.VISIBLE);
        } else {
            formView.findViewById(ViewIds.tokenLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Wired only by loadFromJson. Checking the box reveals the date area and opens the picker at
     * once; unchecking hides the date text and area and clears the stored expiry to 0.
     */
    public final void onExpiryChanged(View v) {
        if (expiryCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateText.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            selectedDateMillis = 0;
        }
    }

    /**
     * Wired only by loadFromJson, with the same effect as onExtraCheckClicked: the extra section
     * follows the box.
     */
    public final void onExtraCheckChanged(View v) {
        if (extraCheck.isChecked()) {
            formView.findViewById(ViewIds.extraSection).setVisibility(View.VISIBLE);
        } else {
            formView.findViewById(ViewIds.extraSection).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a date picker preset to tomorrow and stores the chosen day in selectedDateMillis. The
     * positive button validates the day and writes the remaining-days text. The negative button
     * and cancellation both undo the expiry check entirely.
     */
    public final void showDatePicker(Context context) {
        // Any text from an earlier pick stays visible while the picker is open; an empty label is
        // hidden.
        dateText.setVisibility(dateText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        final Calendar today = Calendar.getInstance();
        // The opening moment is captured once. The positive button compares against it, so "the
        // past" means earlier than when the picker opened, not when OK is pressed.
        long currentDate = today.getTimeInMillis();

        // Adds exactly 24 hours, so the picker starts on tomorrow. For example, opening at 23:30
        // on the 10th presets 23:30 on the 11th.
        today.setTimeInMillis(currentDate + (24L * 60 * 60 * 1000));
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        // The expiry is set to tomorrow before any choice is made. If the user taps OK without
        // changing the day, the positive button recomputes the same day.
        selectedDateMillis = today.getTimeInMillis();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                (view, yearSelected, monthOfYear, dayOfMonth) -> {
                    // Calendar.set(year, month, day) keeps the current time of day, so the stored
                    // millis carry the clock time of the moment of selection.
                    Calendar selected = Calendar.getInstance();
                    selected.set(yearSelected, monthOfYear, dayOfMonth);
                    selectedDateMillis = selected.getTimeInMillis();
                },
                year, month, day
        );

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                (StringDecoder.decode("", "")),
                (dialog, which) -> {
                    // Uses the default-locale medium date style for the date shown in the label.
                    java.text.Format format = DateFormat.getDateInstance();
                    DatePicker picker = datePickerDialog.getDatePicker();

                    // Rebuilds the chosen day from the picker's own fields. Because the current
                    // clock time is kept, picking today gives a value a little above currentDate,
                    // so today is accepted rather than rejected.
                    Calendar today2 = Calendar.getInstance();
                    today2.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    long selectedMillis = today2.getTimeInMillis();
                    selectedDateMillis = selectedMillis;

                    // A day before the opening day resets the expiry to 0, shows a short toast and
                    // leaves the label unchanged.
                    if (selectedMillis < currentDate) {
                        selectedDateMillis = 0;
                        Toast.makeText(context, (StringDecoder.decode("", "")), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    long diffMillis = selectedMillis - currentDate;
                    // Integer division truncates toward zero. Tomorrow at the same clock time is
                    // 86,400,000 ms plus a few milliseconds, which gives 1; today gives 0.
                    long remainingDays = (diffMillis / 1000 / 60 / 60 / 24);

                    dateText.setVisibility(View.VISIBLE);
                    // Formats the day count and the chosen date, picks between two patterns by
                    // checking the prefix of the first result, then appends the current time from
                    // formatDateTime(mode).
                    if (String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)).startsWith((StringDecoder.decode("", "")))) {
                        dateText.setText((String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)) + formatDateTime(mode)));
                    } else {
                        dateText.setText((String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)) + formatDateTime(mode)));
                    }
                });

        // Cancelling through the negative button unchecks the expiry box and hides the date area,
        // so the form shows no half-set expiry.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                (StringDecoder.decode("", "")),
                (dialog, which) -> {
                    expiryCheck.setChecked(false);
                    dateLayout.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    selectedDateMillis = 0;
                });

        // Back presses or outside touches on the picker perform the same reset as the negative
        // button.
        datePickerDialog.setOnCancelListener(dialog -> {
            expiryCheck.setChecked(false);
            dateLayout.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            selectedDateMillis = 0;
        });

        // The picker is shown on top of the config dialog; selectedDateMillis already holds
        // tomorrow at this point.
        datePickerDialog.show();
    }

    /**
     * Prepares a blank form. It inflates a new view, applies the accent colours, fills the asset
     * spinner, restores the spinner defaults from prefs, wires the listeners, marks the form as
     * loaded and attaches the view to the dialog. It must run before bindButtons.
     */
    public void setupNewForm() {
        // A fresh view is inflated on each call, so widgets from any earlier form are replaced in
        // the fields below.
        formView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);
        // The header background, title text and save button all take the accent colour from
        // settings.
        formView.findViewById(ViewIds.headerBackground).setBackgroundColor(settings.getDefaultInt());
        ((TextView) formView.findViewById(ViewIds.titleText)).setTextColor(settings.getDefaultInt());
        formView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        nameField = formView.findViewById(ViewIds.nameField);
        keyField = formView.findViewById(ViewIds.keyField);
        fileSpinner = formView.findViewById(ViewIds.fileSpinner);
        modeSpinner = formView.findViewById(ViewIds.modeSpinner);
        levelSpinner = formView.findViewById(ViewIds.levelSpinner);
        idInput = formView.findViewById(ViewIds.idInput);
        hostInput = formView.findViewById(ViewIds.hostInput);
        secretInput = formView.findViewById(ViewIds.secretInput);
        portInput = formView.findViewById(ViewIds.portInput);
        addressInput = formView.findViewById(ViewIds.addressInput);
        pathInput = formView.findViewById(ViewIds.pathInput);
        tokenInput = formView.findViewById(ViewIds.tokenInput);
        remarkInput = formView.findViewById(ViewIds.remarkInput);
        noteInput = formView.findViewById(ViewIds.noteInput);
        userInput = formView.findViewById(ViewIds.userInput);
        passwordInput = formView.findViewById(ViewIds.passwordInput);
        extraCheck = formView.findViewById(ViewIds.extraCheck);
        autoCheck = formView.findViewById(ViewIds.autoCheck);
        expiryCheck = formView.findViewById(ViewIds.expiryCheck);
        nameInput = formView.findViewById(ViewIds.nameInput);
        dateLayout = formView.findViewById(ViewIds.dateLayout);
        dateText = formView.findViewById(ViewIds.dateText);
        dateLayout.setBoxStrokeColor(settings.getDefaultInt());
        extraCheck.setTextColor(settings.getDefaultInt());
        autoCheck.setTextColor(settings.getDefaultInt());
        expiryCheck.setTextColor(settings.getDefaultInt());
        // The check boxes and the date label use a fixed 8dp text size, independent of the
        // layout's own sizes.
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // Night mode gives black text and day mode gives white, so labels contrast with the
        // accent-coloured blocks.
        dateText.setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) formView.findViewById(ViewIds.firstLabel)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) formView.findViewById(ViewIds.secondLabel)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);

        extraCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));

        // Each section title gets contrasting text on an accent-coloured background.
        int[] ids2 = {
                ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle,
                ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle,
        };

        for (int id : ids2) {
            ((TextView) formView.findViewById(id)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
            formView.findViewById(id).setBackgroundColor(settings.getDefaultInt());
        }

        // Each id here is cast to TextInputLayout, so every listed view must be one, or a
        // ClassCastException ends setup.
        int[] ids = {ViewIds.firstFieldLayout, ViewIds.secondFieldLayout, ViewIds.thirdFieldLayout, ViewIds.fourthFieldLayout, ViewIds.hostLayout, ViewIds.secretLayout,
                ViewIds.addressLayout, ViewIds.pathLayout, ViewIds.remarkLayout, ViewIds.noteLayout, ViewIds.tokenLayout, ViewIds.extraLayout, ViewIds.idLayout, ViewIds.keyLayout};

        for (int id : ids) {
            ((TextInputLayout) formView.findViewById(id)).setBoxStrokeColor(settings.getDefaultInt());
        }

        // Lists one assets folder for the file spinner. onSaveClicked lists the same folder again
        // and indexes it by spinner position, so the adapter must keep the array's order.
        try {
            String[] assetFiles = context.getAssets().list((StringDecoder.decode("", "")));

            List<String> items = new ArrayList<>();
            // A null listing would throw here. The catch logs the message and leaves the spinner
            // without an adapter.
            Collections.addAll(items, assetFiles);
            AssetListAdapter adapter = new AssetListAdapter(context, items);
            fileSpinner.setAdapter(adapter);
        } catch (Exception e) {
            AppUtils.log((StringDecoder.decode("", "")), e.getMessage());
        }

        protocolSpinner = formView.findViewById(ViewIds.protocolSpinner);
        // The protocol position comes from prefs, defaulting to 0. The listener attached below
        // applies the matching visibility once the spinner reports its selection.
        protocolSpinner.setSelection(prefs.getInt((StringDecoder.decode("", "")), 0));
        // The level spinner only displays the stored position; the user cannot change it.
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt((StringDecoder.decode("", "")), 0));

        // Maps protocol positions 0 to 4 to field visibility and hints. A position outside that
        // range gets only the baseline resets at the top.
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // These baseline resets restore views that an earlier case may have hidden. For
                // example, switching from position 4 back to 0 makes the address and path fields
                // visible again.
                formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.pathLayout).setVisibility(View.VISIBLE);
                autoCheck.setVisibility(View.GONE);
                formView.findViewById(ViewIds.hostLayout).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.tokenLayout).setVisibility(View.GONE);

                // Positions 0 and 1 share one layout and differ only in the address hint and the
                // auto option.
                switch (position) {
                    case 0:
                    case 1:
                        ((TextInputLayout) formView.findViewById(ViewIds.addressLayout))
                                .setHint(position == 0 ? (StringDecoder.decode("", "")) : (StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.pathLayout).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.remarkGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        // Only position 0 offers the auto box, and the token field follows its
                        // current state.
                        if (position == 0) {
                            autoCheck.setVisibility(View.VISIBLE);
                            formView.findViewById(ViewIds.tokenLayout)
                                    .setVisibility(autoCheck.isChecked() ?
                                            View.VISIBLE : View.GONE);
                        }
                        break;
                    // Position 2 hides the connection group and the id and key fields, while the
                    // address and path fields stay visible from the baseline.
                    case 2:
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        break;
                    // Position 3 also hides the host field, leaving the secret field with its own
                    // hint.
                    case 3:
                        formView.findViewById(ViewIds.hostLayout).setVisibility(View.GONE);
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        break;

                    // Position 4 keeps the connection group but hides the address, path and remark
                    // fields and the third section title.
                    case 4:
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.pathLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.remarkGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing changes when the selection is cleared; the last layout stays.
                return;
            }
        });

        // Click listeners fire only on taps, not on programmatic setChecked calls, so code that
        // sets these boxes must update visibility itself.
        autoCheck.setOnClickListener(v -> onAutoCheckClicked(v));
        extraCheck.setOnClickListener(v -> onExtraCheckClicked(v));
        expiryCheck.setOnClickListener(v -> onExpiryClicked(v));

        // A new form counts as loaded, so its save output includes the extra true flag.
        loaded = true;
        // Attaching the view replaces whatever form the dialog held before.
        dialog.setView(formView);
    }

    /**
     * Prepares the same form as setupNewForm, but disables the protocol spinner and then fills
     * each widget from the given JSON. The first failing field stops population, leaving later
     * widgets at their defaults, and the form is attached to the dialog in either case.
     */
    public void loadFromJson(JSONObject json) {
        formView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);
        formView.findViewById(ViewIds.headerBackground).setBackgroundColor(settings.getDefaultInt());
        ((TextView) formView.findViewById(ViewIds.titleText)).setTextColor(settings.getDefaultInt());
        formView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        nameField = formView.findViewById(ViewIds.nameField);
        keyField = formView.findViewById(ViewIds.keyField);
        fileSpinner = formView.findViewById(ViewIds.fileSpinner);
        modeSpinner = formView.findViewById(ViewIds.modeSpinner);
        levelSpinner = formView.findViewById(ViewIds.levelSpinner);
        idInput = formView.findViewById(ViewIds.idInput);
        extraInput = formView.findViewById(ViewIds.extraInput);
        hostInput = formView.findViewById(ViewIds.hostInput);
        secretInput = formView.findViewById(ViewIds.secretInput);
        portInput = formView.findViewById(ViewIds.portInput);
        addressInput = formView.findViewById(ViewIds.addressInput);
        pathInput = formView.findViewById(ViewIds.pathInput);
        tokenInput = formView.findViewById(ViewIds.tokenInput);
        remarkInput = formView.findViewById(ViewIds.remarkInput);
        noteInput = formView.findViewById(ViewIds.noteInput);
        userInput = formView.findViewById(ViewIds.userInput);
        passwordInput = formView.findViewById(ViewIds.passwordInput);
        extraCheck = formView.findViewById(ViewIds.extraCheck);
        autoCheck = formView.findViewById(ViewIds.autoCheck);
        expiryCheck = formView.findViewById(ViewIds.expiryCheck);
        dateLayout = formView.findViewById(ViewIds.dateLayout);
        nameInput = formView.findViewById(ViewIds.nameInput);
        dateText = formView.findViewById(ViewIds.dateText);

        dateLayout.setBoxStrokeColor(settings.getDefaultInt());
        extraCheck.setTextColor(settings.getDefaultInt());
        autoCheck.setTextColor(settings.getDefaultInt());
        expiryCheck.setTextColor(settings.getDefaultInt());
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        ((TextView) formView.findViewById(ViewIds.secondLabel)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) formView.findViewById(ViewIds.firstLabel)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
        dateText.setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);

        extraCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getDefaultInt()));

        int[] ids2 = {
                ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle,
                ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle,
        };

        for (int id : ids2) {
            ((TextView) formView.findViewById(id)).setTextColor(settings.isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
            formView.findViewById(id).setBackgroundColor(settings.getDefaultInt());
        }

        int[] ids = {ViewIds.firstFieldLayout, ViewIds.secondFieldLayout, ViewIds.thirdFieldLayout, ViewIds.fourthFieldLayout, ViewIds.hostLayout, ViewIds.secretLayout,
                ViewIds.addressLayout, ViewIds.pathLayout, ViewIds.remarkLayout, ViewIds.noteLayout, ViewIds.tokenLayout, ViewIds.extraLayout, ViewIds.idLayout, ViewIds.keyLayout};

        for (int id : ids) {
            ((TextInputLayout) formView.findViewById(id)).setBoxStrokeColor(settings.getDefaultInt());
        }

        try {
            String[] assetFiles = context.getAssets().list((StringDecoder.decode("", "")));

            List<String> items = new ArrayList<>();
            for (String file : assetFiles) {
                items.add(file);
            }
            AssetListAdapter adapter = new AssetListAdapter(context, items);
            fileSpinner.setAdapter(adapter);
        } catch (Exception e) {
            AppUtils.log((StringDecoder.decode("", "")), e.getMessage());
        }
        protocolSpinner = formView.findViewById(ViewIds.protocolSpinner);
        // The protocol spinner is locked while editing; the JSON value set below decides which
        // layout the listener applies.
        protocolSpinner.setEnabled(false);
        protocolSpinner.setSelection(prefs.getInt((StringDecoder.decode("", "")), 0));
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt((StringDecoder.decode("", "")), 0));

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.pathInput).setVisibility(View.VISIBLE);
                autoCheck.setVisibility(View.GONE);
                formView.findViewById(ViewIds.hostLayout).setVisibility(View.VISIBLE);
                formView.findViewById(ViewIds.tokenLayout).setVisibility(View.GONE);

                switch (position) {
                    case 0:
                    case 1:
                        ((TextInputLayout) formView.findViewById(ViewIds.addressLayout))
                                .setHint(position == 0 ? (StringDecoder.decode("", "")) : (StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.pathLayout).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.remarkGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        if (position == 0) {
                            autoCheck.setVisibility(View.VISIBLE);
                            formView.findViewById(ViewIds.tokenLayout)
                                    .setVisibility(autoCheck.isChecked() ?
                                            View.VISIBLE : View.GONE);
                        }
                        break;
                    case 2:
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        break;

                    case 3:
                        formView.findViewById(ViewIds.hostLayout).setVisibility(View.GONE);
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.idLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        break;

                    case 4:
                        ((TextInputLayout) formView.findViewById(ViewIds.hostLayout))
                                .setHint((StringDecoder.decode("", "")));
                        ((TextInputLayout) formView.findViewById(ViewIds.secretLayout))
                                .setHint((StringDecoder.decode("", "")));
                        formView.findViewById(ViewIds.connectionGroup).setVisibility(View.VISIBLE);
                        formView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.pathLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.remarkGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        formView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // These use the Changed handlers, which behave the same as the Clicked ones wired by
        // setupNewForm.
        autoCheck.setOnClickListener(v -> onAutoCheckChanged(v));
        extraCheck.setOnClickListener(v -> onExtraCheckChanged(v));
        expiryCheck.setOnClickListener(v -> onExpiryChanged(v));
        // A JSONException from getBoolean or getString, a NumberFormatException or an index error
        // skips every field after the failing one; the catch only logs the message.
        try {
            // Sets loaded from whether one key is present, and onSaveClicked carries that flag
            // forward.
            loaded = json.has((StringDecoder.decode("", "")));
            nameField.setText(json.optString((StringDecoder.decode("", ""))));
            // The host and port are decrypted only when their flag reads true. optBoolean returns
            // false for a missing key, and the field then stays empty.
            hostInput.setText(json.optBoolean((StringDecoder.decode("", ""))) ?
                    AppUtils2.decryptWithKey(json.optString((StringDecoder.decode("", "")))) : "");
            portInput.setText(json.optBoolean((StringDecoder.decode("", ""))) ?
                    AppUtils2.decryptWithKey(json.optString((StringDecoder.decode("", "")))) : "");
            addressInput.setText(json.optString((StringDecoder.decode("", ""))));
            pathInput.setText(json.optString((StringDecoder.decode("", ""))));
            // The key is checked before getBoolean is called, so a missing key gives an empty
            // field instead of an exception; a non-boolean value still throws.
            remarkInput.setText(json.has((StringDecoder.decode("", ""))) &&
                    json.getBoolean((StringDecoder.decode("", ""))) ?
                    AppUtils2.decryptWithKey(json.optString((StringDecoder.decode("", "")))) : "");
            noteInput.setText(json.has((StringDecoder.decode("", ""))) ?
                    json.getString((StringDecoder.decode("", ""))) : "");
            tokenInput.setText(json.has((StringDecoder.decode("", ""))) &&
                    json.getBoolean((StringDecoder.decode("", ""))) ?
                    AppUtils2.decryptWithKey(json.optString((StringDecoder.decode("", "")))) : "");
            // Setting the box here does not fire its click listener, so the token field's
            // visibility is handled separately below.
            autoCheck.setChecked(json.has((StringDecoder.decode("", ""))) ?
                    json.getBoolean((StringDecoder.decode("", ""))) : false);
            // The extra section is not toggled by this call; the line that follows sets its
            // visibility from the same flag.
            extraCheck.setChecked(json.optBoolean((StringDecoder.decode("", ""))));
            // Reverses the name stripping done in onSaveClicked: each asset name has the same two
            // substrings removed before it is compared with the stored name. If several names
            // match, the last one stays selected.
            String[] assetFiles = context.getAssets().list((StringDecoder.decode("", "")));
            for (int i = 0; i < assetFiles.length; i++) {
                if (assetFiles[i].replace((StringDecoder.decode("", "")), "")
                        .replace((StringDecoder.decode("", "")), "")
                        .equals(json.optString((StringDecoder.decode("", ""))))) {
                    fileSpinner.setSelection(i);
                }
            }
            nameInput.setText(json.has((StringDecoder.decode("", ""))) ?
                    json.getString((StringDecoder.decode("", ""))) : "");
            // Selecting the protocol triggers the listener's visibility rules even though the
            // spinner is disabled.
            protocolSpinner.setSelection(json.optInt((StringDecoder.decode("", ""))));
            modeSpinner.setSelection(json.optInt((StringDecoder.decode("", ""))));
            levelSpinner.setSelection(json.optInt((StringDecoder.decode("", ""))));
            formView.findViewById(ViewIds.extraSection).setVisibility(json.optBoolean((StringDecoder.decode("", ""))) ? View.VISIBLE : View.GONE);
            // For protocol 0 with the flag present, the token field follows the stored flag,
            // matching what the spinner listener derives from the box.
            if (json.optInt((StringDecoder.decode("", ""))) == 0 &&
                    json.has((StringDecoder.decode("", "")))) {
                formView.findViewById(ViewIds.tokenLayout)
                        .setVisibility(json.getBoolean((StringDecoder.decode("", ""))) ?
                                View.VISIBLE : View.GONE);
            }
            // The expiry value is a composite string split on a separator. Element 0 is the millis
            // and element 1 is the time text that onSaveClicked appended. A millis part of 0 means
            // no date was chosen, so only the box state is restored.
            if (json.has((StringDecoder.decode("", "")))) {
                expiryCheck.setChecked(json.getBoolean((StringDecoder.decode("", ""))));
                if (Long.parseLong(json.getString((StringDecoder.decode("", "")))
                        .split((StringDecoder.decode("", "")))[0]) != 0) {
                    selectedDateMillis =
                            Long.parseLong(json.getString((StringDecoder.decode("", "")))
                                    .split((StringDecoder.decode("", "")))[0]);
                    String tag = json.getString((StringDecoder.decode("", ""))).split((StringDecoder.decode("", "")))[1];
                    long currentDate = Calendar.getInstance().getTimeInMillis();
                    java.text.Format format = DateFormat.getDateInstance();
                    long diffMillis = selectedDateMillis - currentDate;
                    // Counts days from now, truncated toward zero. An expiry 36 hours in the
                    // future shows 1, and one 36 hours in the past shows -1.
                    long remainingDays = (diffMillis / 1000 / 60 / 60 / 24);
                    dateText.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);
                    if (String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)).startsWith((StringDecoder.decode("", "")))) {
                        // Appends the stored time text rather than the current time, so the label
                        // reproduces what was saved.
                        dateText.setText((String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)) + tag));
                    } else {
                        dateText.setText((String.format((StringDecoder.decode("", "")), remainingDays, format.format(selectedDateMillis)) + tag));
                    }
                }
            } else {
                // Without an expiry key, the form shows no expiry and the millis are cleared.
                selectedDateMillis = 0;
                expiryCheck.setChecked(false);
                dateLayout.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.log((StringDecoder.decode("", "")), e.getMessage());
        }
        // The view is attached even if population stopped early.
        dialog.setView(formView);
    }

    /**
     * Must run after one of the setup methods, because it reads the current formView. Calling it
     * again after a new setup rewires the buttons of the new view.
     */
    public void bindButtons(ConfigCallback callback) {
        formView.findViewById(ViewIds.closeButton).setOnClickListener(this::onCloseClicked);
        // The callback is captured here and used only when the save button is tapped.
        formView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Wired by setupNewForm. The token field is shown while the box is checked.
     */
    private void onAutoCheckClicked(View v) {
        if (autoCheck.isChecked()) {
            formView.findViewById(ViewIds.tokenLayout).setVisibility(View.VISIBLE);
        } else {
            formView.findViewById(ViewIds.tokenLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the extra section, which holds the user and password fields saved below, only while
     * the box is checked.
     */
    public final void onExtraCheckClicked(View v) {
        if (extraCheck.isChecked()) {
            formView.findViewById(ViewIds.extraSection).setVisibility(View.VISIBLE);
        } else {
            formView.findViewById(ViewIds.extraSection).setVisibility(View.GONE);
        }
    }

    /**
     * Wired by setupNewForm. Checking the box opens the picker immediately; unchecking clears the
     * expiry to 0 and hides the date views.
     */
    private void onExpiryClicked(View v) {
        if (expiryCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateLayout.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            selectedDateMillis = 0;
        }
    }

    /**
     * Dismisses the dialog without building JSON or notifying the callback.
     */
    public final void onCloseClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Builds the profile JSON from the current widget state, passes it to the callback and then
     * dismisses the dialog. Any exception is logged, and the dialog stays open without calling the
     * callback.
     */
    public final void onSaveClicked(ConfigCallback callback, View v) {
        JSONObject json = new JSONObject();
        try {
            boolean auto = false;

            // If nothing is selected, the position is -1 and indexing assetFiles throws; the catch
            // logs the error and the dialog stays open.
            int position = fileSpinner.getSelectedItemPosition();
            // Lists the assets folder again, relying on it returning the same order the spinner
            // adapter was built from.
            String[] assetFiles = context.getAssets().list((StringDecoder.decode("", "")));
            // The auto option applies only to protocol 0. For any other protocol a checked but
            // hidden box is saved as false.
            if (protocolSpinner.getSelectedItemPosition() == 0) {
                auto = autoCheck.isChecked();
            }
            json.put((StringDecoder.decode("", "")), nameField.getText().toString());
            json.put((StringDecoder.decode("", "")), protocolSpinner.getSelectedItemPosition());
            // Removes two substrings from the chosen asset name; loadFromJson removes the same two
            // before comparing.
            json.put((StringDecoder.decode("", "")),
                    assetFiles[position]
                            .replace((StringDecoder.decode("", "")), "")
                            .replace((StringDecoder.decode("", "")), ""));
            json.put((StringDecoder.decode("", "")), modeSpinner.getSelectedItemPosition());
            json.put((StringDecoder.decode("", "")), levelSpinner.getSelectedItemPosition());
            // The id text goes through encodeAlt first, then encodeDefault, then encryptWithKey,
            // innermost call first.
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(AppUtils2.encodeDefault(AppUtils2.encodeAlt(idInput.getText().toString()))));

            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(AppUtils2.encodeDefault(AppUtils2.encodeAlt(idInput.getText().toString()))));
            json.put((StringDecoder.decode("", "")), "");
            // The host and secret are encrypted without the extra encoding steps, and loadFromJson
            // reverses such values with decryptWithKey alone.
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(hostInput.getText().toString()));
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(AppUtils2.encodeDefault(AppUtils2.encodeAlt(keyField.getText().toString()))));
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(secretInput.getText().toString()));
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(portInput.getText().toString()));
            // The address and path are stored as plain text, matching the plain optString reads in
            // loadFromJson.
            json.put((StringDecoder.decode("", "")), addressInput.getText().toString());
            json.put((StringDecoder.decode("", "")), pathInput.getText().toString());
            json.put((StringDecoder.decode("", "")), AppUtils2.encryptWithKey(remarkInput.getText().toString()));
            json.put((StringDecoder.decode("", "")), noteInput.getText().toString());


            // The user and password are encrypted only when the extra box is checked; otherwise
            // they are saved as empty strings.
            json.put((StringDecoder.decode("", "")), extraCheck.isChecked());
            json.put((StringDecoder.decode("", "")), false);
            json.put((StringDecoder.decode("", "")),
                    extraCheck.isChecked() ?
                            AppUtils2.encryptWithKey(userInput.getText().toString()) : "");
            json.put((StringDecoder.decode("", "")),
                    extraCheck.isChecked() ?
                            AppUtils2.encryptWithKey(passwordInput.getText().toString()) : "");


            // The token is stored only when auto is true, so a token typed under another protocol
            // is dropped.
            json.put((StringDecoder.decode("", "")), auto);
            json.put((StringDecoder.decode("", "")), auto ?
                    AppUtils2.encryptWithKey(tokenInput.getText().toString()) : "");


            // With no date chosen, the millis prefix is 0, which loadFromJson treats as no expiry.
            // The suffix is the current time from formatDateTime(mode), not the chosen day.
            json.put((StringDecoder.decode("", "")), expiryCheck.isChecked());
            json.put((StringDecoder.decode("", "")),
                    selectedDateMillis + (StringDecoder.decode("", "")) + formatDateTime(mode));
            json.put((StringDecoder.decode("", "")), nameInput.getText().toString());

            // The extra true entry is written only for forms marked as loaded.
            if (loaded) {
                json.put((StringDecoder.decode("", "")), true);
            }
            // The callback runs before dismissal, so if it throws, the dialog stays open and the
            // error is logged.
            callback.onConfigSaved(json);
            dialog.dismiss();
        } catch (Exception e) {
            AppUtils.log((StringDecoder.decode("", "")), e.getMessage());
        }
    }

    /**
     * Mode 0 returns an empty string. Mode 2 uses a pattern with the default locale, and mode 1
     * uses a pattern with the default format locale. Any other value uses the device's time
     * format, which follows the user's 12- or 24-hour setting.
     */
    public final String formatDateTime(int mode) {
        if (mode != 0) {
            Date date = new Date(System.currentTimeMillis());
            DateFormat format;
            if (mode == 2) {
                format = new SimpleDateFormat((StringDecoder.decode("", "")), Locale.getDefault());
            } else if (mode == 1) {
                format = new SimpleDateFormat((StringDecoder.decode("", "")));
            } else {
                format = android.text.format.DateFormat.getTimeFormat(context);
            }
            // Formats the current moment, so the returned text records the time of the call rather
            // than any selected date.
            return format.format(date);
        } else {
            return "";
        }
    }
}
