/*
 * Screen that takes a domain and a record type, runs a ResolveTask with them, and shows the text
 * the task reports back in resultView through onResult. onCreate themes the toolbar from
 * getConfig() and then calls setupViews, which colours the input and wires the resolve button to
 * submit. submit checks the input first: it needs non-empty text and a spinner position other than
 * 0, otherwise it shows a message and starts no lookup.
 */
package app.pridevex.vpncore.toofanXv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.AppUtils;
import unnamed.ResolveTask;
import unnamed.ResultListener;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

public class dnsActivity extends OpenVPNClientBase implements ResultListener {

    public TextView resultView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDns);
        getWindow().setStatusBarColor(getConfig().getDefaultInt());
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.appName));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getDefaultInt());
        // In night mode the toolbar text is black, otherwise white, matching the arrow icon chosen
        // below.
        toolbar.setTitleTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isNightMode() ? DrawableIds.backArrowDark : DrawableIds.backArrowLight);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow closes the screen.
        toolbar.setNavigationOnClickListener(v -> finish());
        // Must be set before any lookup starts, since onResult writes into it.
        resultView = findViewById(ViewIds.dnsResult);

        setupViews();
    }

    public final void setupViews() {
        final EditText txfdns = findViewById(ViewIds.dnsInput);
        final Spinner recordSpinner = findViewById(ViewIds.recordTypeSpinner);
        final Button btnResolv = findViewById(ViewIds.resolveButton);

        ((TextInputLayout) findViewById(ViewIds.dnsInputLayout)).setBoxStrokeColor(getConfig().getDefaultInt());
        findViewById(ViewIds.resolveFrame).setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        txfdns.setTextColor(getConfig().getTextColor());

        btnResolv.setOnClickListener(v -> submit(txfdns, recordSpinner, v));
    }

    public final void submit(final EditText txfdns, final Spinner recordSpinner, final View v) {
        final String domain = txfdns.getText().toString();
        // Position 0 counts as no record type chosen; for example "example.com" with position 0
        // selected only shows the message.
        if (!domain.isEmpty() && recordSpinner.getSelectedItemPosition() != 0) {
            final Object objectType = recordSpinner.getSelectedItem();
            if (objectType != null) {
                // The task receives the domain first and the record type second.
                String[] params = new String[]{domain, objectType.toString()};
                AppUtils.showMessage(resString(StringIds.appName), StringDecoder.decode("", ""));
                // This activity is passed as the ResultListener, so the task's answer arrives in
                // onResult.
                new ResolveTask(this).execute(params);
            }
        } else {
            AppUtils.showMessage(resString(StringIds.appName), StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onResult(final String result) {
        // Replaces the text of any earlier lookup.
        resultView.setText(result);
    }
}
