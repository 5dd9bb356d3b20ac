/*
 * A settings screen that binds a fixed set of text fields and check boxes to the config object
 * returned by getConfig. onCreate first looks up the views through index-aligned id arrays and
 * attaches watchers and click listeners. Only after that does it fill the fields and boxes from
 * the config, so every later edit or click is written straight back to it. A restriction flag,
 * read once from Logger, disables the inputs, stops row clicks from toggling boxes and keeps the
 * preference dialog from opening. A PrefTextRefresher redraws two preference labels when that
 * dialog closes.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppUtils;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * viewIndex, checkBoxIndex, editIndex and layoutIndex serve as the loop counters of onCreate.
     * After a full run each holds its loop's end count, not a selected item.
     */
    public int viewIndex = 0;
    /**
     * Ten slots, but onCreate fills only indices 0 to 8 from the check box ids. Of those, only 1
     * to 7 are tied to config options.
     */
    public final CheckBox[] checkBoxes;
    public int checkBoxIndex = 0;
    /**
     * Thirteen slots; onCreate fills indices 0 to 10 with the clickable option rows.
     */
    public final View[] views;
    /**
     * Nine fields, indexed like the eids array in onCreate. The index decides which config value
     * that field's watcher writes.
     */
    public final EditText[] editTexts;
    public int editIndex = 0;
    public final TextInputLayout[] inputLayouts;
    public int layoutIndex  = 0;

    /**
     * The anonymous watchers in onCreate use this static accessor to read the whole current text
     * of a field.
     */
    public static EditText[] getEditTexts(advanceSettings activity) {
        return activity.editTexts;
    }

    /**
     * The arrays are allocated here so the final fields exist before onCreate fills them with
     * views.
     */
    public advanceSettings() {
        super();
        checkBoxes = new CheckBox[10];
        views = new View[13];
        editTexts = new EditText[9];
        inputLayouts = new TextInputLayout[9];
    }

    public final boolean negate(boolean value) {
        return !value;
    }

    // A row toggles its check box only when editing is not restricted; the stored value follows the box.
    public final void onRestrictedCheckClick(boolean restricted, View v) {
        // Only rows 1 to 5 map to options; a click on any other row matches no branch and changes
        // nothing. When restricted, the box is not toggled, but the config is still written from
        // the state the box already shows.
        if (v.getId() == ViewIds.optionRow1) {
            if (!restricted) {
                checkBoxes[1].setChecked(negate(checkBoxes[1].isChecked()));
            }
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (v.getId() == ViewIds.optionRow2) {
            if (!restricted) {
                checkBoxes[2].setChecked(negate(checkBoxes[2].isChecked()));
            }
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (v.getId() == ViewIds.optionRow3) {
            if (!restricted) {
                checkBoxes[3].setChecked(negate(checkBoxes[3].isChecked()));
            }
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (v.getId() == ViewIds.optionRow4) {
            if (!restricted) {
                checkBoxes[4].setChecked(negate(checkBoxes[4].isChecked()));
            }
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (v.getId() == ViewIds.optionRow5) {
            if (!restricted) {
                checkBoxes[5].setChecked(negate(checkBoxes[5].isChecked()));
            }
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        }
    }

    /**
     * Android toggles a CheckBox before its click listener runs, so isChecked here is already the
     * new state. Boxes 1 to 7 each store into their own option; boxes 0 and 8 match no branch.
     */
    public final void onCheckBoxClicked(View v) {
        if (v.getId() == ViewIds.optionCheck1) {
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (v.getId() == ViewIds.optionCheck2) {
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (v.getId() == ViewIds.optionCheck3) {
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (v.getId() == ViewIds.optionCheck4) {
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (v.getId() == ViewIds.optionCheck5) {
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        } else if (v.getId() == ViewIds.optionCheck6) {
            getConfig().setOption6Enabled(checkBoxes[6].isChecked());
        }else if (v.getId() == ViewIds.optionCheck7) {
            getConfig().setOption7Enabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * The refresher is attached before show, so whichever button closes the dialog, both labels
     * are redrawn. When restricted, the dialog is built but never shown.
     */
    public final void showPrefDialog(TextView defaultQueryMode, TextView defaultMode, boolean restricted, View v) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setListener(new PrefTextRefresher(this, defaultQueryMode, defaultMode));
        if (!restricted) messageDialog.show();
    }

    /**
     * Reopens OpenVPNClient with no transition animation and finishes this screen. The toolbar
     * arrow set in onCreate, by contrast, only finishes without starting that activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar and the toolbar share the config's default colour. The content view is
        // set before the toolbar is looked up, because findViewById needs the layout inflated.
        getWindow().setStatusBarColor(getConfig().getDefaultInt());
        setContentView(LayoutIds.advanceSettings);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.advanceSettingsTitle));
        toolbar.setSubtitle(StringDecoder.decode("",""));
        toolbar.setBackgroundColor(getConfig().getDefaultInt());
        // A light theme gets black title text and the dark navigation icon; otherwise the text is
        // white and the icon is the light one.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableIds.navIconDark : DrawableIds.navIconLight);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(t -> finish());
        // Any exception below ends setup at that point and is only logged with its message,
        // leaving later views unbound. A missing view id is one cause: findViewById returns null
        // and the next call on it throws.
        try {
            // The id arrays line up with the view arrays: entry i of eids fills editTexts[i],
            // entry i of cids fills checkBoxes[i], and so on.
            int[] tids = new int[]{ViewIds.optionRow0, ViewIds.optionRow1, ViewIds.optionRow2, ViewIds.optionRow3, ViewIds.optionRow4, ViewIds.optionRow5, ViewIds.optionRow6, ViewIds.optionRow7, ViewIds.optionRow8, ViewIds.optionRow9, ViewIds.optionRow10};
            int[] cids = new int[]{ViewIds.optionCheck0, ViewIds.optionCheck1, ViewIds.optionCheck2, ViewIds.optionCheck3, ViewIds.optionCheck4, ViewIds.optionCheck5, ViewIds.optionCheck6, ViewIds.optionCheck7, ViewIds.optionCheck8};
            int[] layouts = new int[]{ViewIds.inputLayout0, ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7, ViewIds.inputLayout8};
            int[] eids = new int[]{ViewIds.inputEdit0, ViewIds.inputEdit1, ViewIds.inputEdit2, ViewIds.inputEdit3, ViewIds.inputEdit4, ViewIds.inputEdit5, ViewIds.inputEdit6, ViewIds.inputEdit7, ViewIds.inputEdit8};

            // Read once. The lambdas below capture this local value, so a later change in
            // restriction only takes effect when the activity is created again.
            boolean isRestricted = Logger.isRestricted();
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = this.<EditText>findViewById(eids[editIndex]);
                editTexts[editIndex].setEnabled(!isRestricted);
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (layoutIndex = 0; layoutIndex < inputLayouts.length; layoutIndex++) {
                inputLayouts[layoutIndex] = this.<TextInputLayout>findViewById(layouts[layoutIndex]);
                inputLayouts[layoutIndex].setBoxStrokeColor(getConfig().getDefaultInt());
            }

            // Watchers are attached before the initial setText calls further down. Filling the
            // fields therefore fires them too, and each loaded value is written back to the config
            // trimmed.
            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The watcher reads the whole field rather than the changed range s, and trims
                    // it so leading or trailing spaces never reach the config.
                    String sni = getEditTexts(advanceSettings.this)[0].getText().toString().trim();
                    getConfig().setSni(sni);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fields 1 and 2 are joined with a decoded separator and stored as one TLS
                    // version, so editing either rebuilds the whole value from both. With parts
                    // {"1","3"}, once both fields are filled the stored value is "1" + separator +
                    // "3".
                    String version = getEditTexts(advanceSettings.this)[1].getText().toString().trim();
                    String subV = getEditTexts(advanceSettings.this)[2].getText().toString().trim();
                    getConfig().setTlsVersion(version + StringDecoder.decode("","")+ subV);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This is the same join as field 1's watcher, so the stored version stays the
                    // same whichever of the two fields was edited last.
                    String version = getEditTexts(advanceSettings.this)[1].getText().toString().trim();
                    String subV = getEditTexts(advanceSettings.this)[2].getText().toString().trim();
                    getConfig().setTlsVersion(version + StringDecoder.decode("","")+ subV);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Host, address and domain are stored as trimmed text with no further checks,
                    // so an empty field stores an empty string.
                    String host = getEditTexts(advanceSettings.this)[4].getText().toString().trim();
                    getConfig().setHost(host);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field parses a decoded fallback instead of its own text. "8080"
                    // stores 8080. Text that is not an int, such as "80a", or that overflows int,
                    // such as "99999999999", throws NumberFormatException, and the stored port is
                    // left as it was.
                    String port = getEditTexts(advanceSettings.this)[5].getText().toString().trim();
                    try {
                        getConfig().setPort(Integer.parseInt(port.isEmpty() ? StringDecoder.decode("","") :port));
                    } catch (NumberFormatException e) {
                        // not a whole number: the stored port stays
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String address = getEditTexts(advanceSettings.this)[6].getText().toString().trim();
                    getConfig().setAddress(address);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String domain = getEditTexts(advanceSettings.this)[7].getText().toString().trim();
                    getConfig().setDomain(domain);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Parsing follows the same rule as the port: "30" stores 30, an empty field
                    // uses the decoded fallback, and "3.5" is ignored.
                    String timeOut = getEditTexts(advanceSettings.this)[8].getText().toString().trim();
                    try {
                        getConfig().setTimeout(Integer.parseInt(timeOut.isEmpty() ? StringDecoder.decode("","") :timeOut));
                    } catch (NumberFormatException e) {
                        // not a whole number: the stored timeout stays
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The bounds 11 and 9 equal the lengths of tids and cids. A larger bound would run
            // past the end of those id arrays.
            for (viewIndex = 0; viewIndex < 11; viewIndex++) {
                views[viewIndex] = findViewById(tids[viewIndex]);
                // Every row gets this listener, but only rows 1 to 5 have any effect in
                // onRestrictedCheckClick.
                views[viewIndex].setOnClickListener(v -> onRestrictedCheckClick(isRestricted, v));
            }

            for (checkBoxIndex = 0; checkBoxIndex < 9; checkBoxIndex++){
                checkBoxes[checkBoxIndex] = findViewById(cids[checkBoxIndex]);
                checkBoxes[checkBoxIndex].setOnClickListener(v -> onCheckBoxClicked(v));
                // Disabled boxes fire no click listener. When restricted, a box is reached only
                // through its row, which stores its state without toggling it.
                checkBoxes[checkBoxIndex].setEnabled(!isRestricted);
                checkBoxes[checkBoxIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
            }

            TextView defaultMode = findViewById(ViewIds.defaultModeText);
            TextView defaultQueryMode = findViewById(ViewIds.defaultQueryModeText);
            // Each label shows a decoded prefix plus a stored preference, or its decoded default.
            // PrefTextRefresher rebuilds exactly this text after the dialog closes.
            defaultMode.setText(StringDecoder.decode("","")+getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
            defaultQueryMode.setText(StringDecoder.decode("","")+getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
            // The lambda captures both labels and the restriction flag, and passes them on to
            // showPrefDialog.
            findViewById(ViewIds.prefDialogButton).setOnClickListener(v -> showPrefDialog(defaultQueryMode, defaultMode, isRestricted, v));

            // getTlsVersionParts must return at least two elements, because indices 0 and 1 fill
            // the two version fields.
            String[] tlsVersion = getConfig().getTlsVersionParts();
            editTexts[0].setText(getConfig().getSni());
            editTexts[1].setText(tlsVersion[0]);
            editTexts[2].setText(tlsVersion[1]);
            editTexts[4].setText(getConfig().getHost());
            // Numbers are turned into strings here, and their watchers parse them back, so a
            // stored int such as 443 round-trips unchanged.
            editTexts[5].setText(String.valueOf(getConfig().getPort()));
            editTexts[6].setText(getConfig().getAddress());
            editTexts[7].setText(getConfig().getDomain());
            editTexts[8].setText(String.valueOf(getConfig().getTimeout()));

            // Boxes 1 to 7 mirror options 1 to 7. Boxes 0 and 8 are given no stored state, so they
            // keep whatever the layout sets.
            checkBoxes[1].setChecked(getConfig().isOption1Enabled());
            checkBoxes[2].setChecked(getConfig().isOption2Enabled());
            checkBoxes[3].setChecked(getConfig().isOption3Enabled());
            checkBoxes[4].setChecked(getConfig().isOption4Enabled());
            checkBoxes[5].setChecked(getConfig().isOption5Enabled());
            checkBoxes[6].setChecked(getConfig().isOption6Enabled());
            checkBoxes[7].setChecked(getConfig().isOption7Enabled());

            TextView adv = findViewById(ViewIds.advancedTitle);
            adv.setTextColor(getConfig().getDefaultInt());

        } catch (Exception e) {
            AppUtils.logError(StringDecoder.decode("",""), e.getMessage());
        }
    }
}
