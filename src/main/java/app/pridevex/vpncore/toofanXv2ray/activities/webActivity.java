/*
 * Runs an in-app browser screen around a WebView. A start address from the launching intent is
 * saved to preferences, and configureWebView reads the saved address back. Text that does not
 * match the web-address pattern is turned into an encoded address with a prefix and loaded, or a
 * fixed page is loaded when no network is reported. The address field's editor action and the
 * secondary button repeat that same resolution step, and a TextWatcher saves navigable text as it
 * changes. PageClient and ChromeClient keep the field, title, favicon, progress tint and spinner
 * in step with the page, hand some links to other apps and send downloads to the system
 * DownloadManager. A once-a-second task resets the back-press counter, and the static loading flag
 * decides whether a refresh reloads the page or rebuilds it.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringDecoder;
import unnamed.AppUtils;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;

public class webActivity extends OpenVPNClientBase {
    public Context context;
    /**
     * Shared by every instance because it is static. startLoading, stopLoading and menu item 4 set
     * it from the address text, onReceivedError forces it true, and reloadPage reads it and then
     * clears it to choose between rebuilding and a plain reload.
     */
    public static boolean loading;
    public ProgressBar spinner;
    public ProgressBar progressBar;
    public EditText urlField;
    public WebView webView;
    public TextView titleView;
    public ImageView clearButton;
    public ImageView clearSecondaryButton;
    public ImageView menuButton;
    /**
     * Counts back presses within the current one-second window. onTick puts it back to 0 every
     * second, so only two presses landing between two resets close the screen. It starts at -1, so
     * before the first reset three presses would be needed.
     */
    public int backPressCount = -1;
    /**
     * Single thread that runs onTick; onDestroy shuts it down so it stops posting work to a
     * finished activity.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public SwipeRefreshLayout refreshLayout;
    /**
     * Built anew on each startLoading call and cancelled by stopLoading; it stays null until the
     * first load starts, which is why stopLoading checks it.
     */
    public RotateAnimation spinAnimation = null;
    public ImageView faviconHolder;
    public ImageView faviconView;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web);
        context = this;
        // The launching intent must carry extras and this string, since both are dereferenced
        // here; an empty value is not saved, so the previously stored preference is used instead.
        String url = getIntent().getExtras().getString(StringDecoder.decode("", ""));
        if (!url.isEmpty()) getEditor().putString(StringDecoder.decode("", ""), url).apply();
        initViews();
        configureWebView();
        // Starts the back-press reset at once and then repeats it every second for the life of the
        // activity.
        scheduler.scheduleAtFixedRate(this::onTick, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // Stops the ticking task before the activity goes away, so no further resets are posted.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the counter at 0 after a reset, the first press makes it 1 and steps back in
        // history if possible. A second press before the next reset makes it 2, which resets it
        // and leaves the screen.
        backPressCount++;
        if (backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
        } else if (webView.canGoBack()) webView.goBack();
    }

    public final void initViews() {
        titleView = findViewById(ViewIds.webActivity_txtTitle);
        urlField = findViewById(ViewIds.webActivity_txtUrl);
        spinner = findViewById(ViewIds.webActivity_progressSpinner);
        progressBar = findViewById(ViewIds.webActivity_progress);
        backButton = findViewById(ViewIds.webActivity_btnBack);
        menuButton = findViewById(ViewIds.webActivity_btnMenu);
        faviconView = findViewById(ViewIds.webActivity_btnFavicon);
        webView = findViewById(ViewIds.webActivity_webView);
        refreshLayout = findViewById(ViewIds.webActivity_webRefresh);
        faviconHolder = findViewById(ViewIds.webActivity_faviconHolder);
        clearButton = findViewById(ViewIds.webActivity_btnClear);
        clearSecondaryButton = findViewById(ViewIds.webActivity_btnClear2);
        // Colours come from the shared config. The holder, title background and toolbar use the
        // default colour, and the title text and toolbar icons switch between black and white with
        // night mode.
        faviconHolder.setColorFilter(getConfig().getDefaultInt(), PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getDefaultInt());
        findViewById(ViewIds.webActivity_toolbar).setBackgroundColor(getConfig().getDefaultInt());
        findViewById(ViewIds.webActivity_urlTools).setBackgroundTintList(ColorStateList.valueOf(getConfig().getButtonTint()));
        urlField.setOnEditorActionListener(this::onEditorAction);
        // Shows both clear buttons only while the field has text. It also saves each navigable
        // edit, including text set by code such as the page callbacks and configureWebView.
        urlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                clearSecondaryButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = urlField.getText().toString().trim();
                // Text rejected by isNavigableUrl, including an empty field after clearing, leaves
                // the stored value as it was.
                if (isNavigableUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
            }
        });
        progressBar.setProgress(0);
        // The bar works in percent, matching the 0 to 100 values WebChromeClient reports.
        progressBar.setMax(100);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        webView.setDownloadListener(this::onDownload);
        backButton.setColorFilter(getConfig().isNightMode() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);
        clearSecondaryButton.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(this::onBackClick);
        menuButton.setColorFilter(getConfig().isNightMode() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showMenu);
        clearButton.setOnClickListener(this::onClearClick);
        // The secondary button navigates to the typed text rather than clearing it.
        clearSecondaryButton.setOnClickListener(this::onGoClick);
    }

    /**
     * Installs both clients and the page settings, then resolves and loads the saved address;
     * reloadPage calls it again to rebuild the page from scratch.
     */
    public final void configureWebView() {
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The user agent is the platform default plus a decoded suffix and the app's version name.
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(this) + StringDecoder.decode("", "") + getAppVersion(this.context));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Spaces are removed anywhere in the saved text before it is tested, so an entry like "c++
        // help" becomes "c++help".
        String url = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        if (AppUtils.isNetworkAvailable(this)) {
            // Text that does not fully match the web-address pattern is URL-encoded and given a
            // prefix. For example, "c++help" encodes to "c%2B%2Bhelp", and the prefix is then
            // chosen by whether the encoded text holds a decoded marker.
            if (!isWebUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty encoded result, which comes from empty saved text, is replaced by a
                // fixed decoded address instead of getting a prefix.
                if (url.equals("")) url = StringDecoder.decode("", "");
                else if (url.contains(StringDecoder.decode("", "")))
                    url = StringDecoder.decode("", "") + url;
                else
                    url = StringDecoder.decode("", "") + url;
            }
            webView.loadUrl(url);
        } else {
            // Offline, the progress views are hidden and the field is unlocked at once, because no
            // progress callbacks for a real page will arrive to do it.
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        // This runs in both branches, so the field shows the resolved address when online but the
        // raw saved text when offline. Setting it also fires the TextWatcher, which may save the
        // resolved form back.
        urlField.setText(url);
        hideKeyboard(urlField);
    }

    /**
     * Does the same resolution as configureWebView, but on the field's current text, which is
     * saved first when navigable. A change to this logic must also be made in onGoClick and
     * configureWebView, which repeat it.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isNavigableUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
        if (AppUtils.isNetworkAvailable(this)) {
            if (!isWebUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) url = StringDecoder.decode("", "");
                else if (url.contains(StringDecoder.decode("", "")))
                    url = StringDecoder.decode("", "") + url;
                else
                    url = StringDecoder.decode("", "") + url;
            }
            webView.loadUrl(url);
        } else {
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(v);
        // Returning false leaves the event unconsumed, so the editor's default action still runs
        // after navigation.
        return false;
    }

    public final void onRefresh() {
        // The swipe indicator is switched off as soon as reloadPage returns; page progress is
        // shown by the spinner and bar instead.
        refreshLayout.setRefreshing(true);
        reloadPage();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Hands a WebView download to the system DownloadManager, carrying over the page's cookies and
     * the WebView's user agent as request headers so the download is made with the same session.
     */
    public final void onDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        req.setMimeType(mimetype);
        // A URL with no stored cookies gives a null value here.
        String cookies = CookieManager.getInstance().getCookie(url);
        req.addRequestHeader(StringDecoder.decode("", ""), cookies);
        req.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        req.setDescription(StringDecoder.decode("", ""));
        req.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The same guessed name is used for the notification title and for the file in the public
        // Downloads folder.
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager dm = (DownloadManager) getSystemService(StringDecoder.decode("", ""));
        dm.enqueue(req);
    }

    public final void onBackClick(View v) {
        finish();
    }

    /**
     * Item ids match those added in showMenu: 1 goes forward, 2 goes back, 3 reloads and 4 stops.
     * Every click is reported as handled.
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (webView.canGoForward()) webView.goForward();
                break;
            case 2:
                if (webView.canGoBack()) webView.goBack();
                break;
            case 3:
                reloadPage();
                break;
            case 4:
                // Restores the idle controls directly instead of waiting for a progress callback,
                // and recomputes the loading flag from the field text.
                webView.stopLoading();
                urlField.setEnabled(true);
                spinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                clearSecondaryButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                loading = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
                break;
        }
        return true;
    }

    public final void showMenu(View v) {
        // Each item uses its id as group and order too, so the items show in id order.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemSelected);
        popup.show();
    }

    public final void onClearClick(View v) {
        // Clears the stored address first. Clearing the field then fires the TextWatcher, which
        // stores nothing for empty text.
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlField.getText().clear();
    }

    /**
     * Does the same resolution as onEditorAction, started by the secondary button.
     */
    public final void onGoClick(View v) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isNavigableUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
        if (AppUtils.isNetworkAvailable(this)) {
            if (!isWebUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) url = StringDecoder.decode("", "");
                else if (url.contains(StringDecoder.decode("", "")))
                    url = StringDecoder.decode("", "") + url;
                else
                    url = StringDecoder.decode("", "") + url;
            }
            webView.loadUrl(url);
        } else {
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(v);
    }

    // Runs every second; back must be pressed twice between resets to leave the activity
    public final void onTick() {
        // Posts to the UI thread, so backPressCount is only written on the thread that reads it in
        // onBackPressed.
        runOnUiThread(this::resetBackPressCount);
    }

    private void resetBackPressCount() {
        backPressCount = 0;
    }

    public final void reloadPage() {
        // While loading is true, for example after an error, the page is rebuilt from the saved
        // address through configureWebView, which also re-applies the settings and clients.
        // Otherwise the current page is reloaded. The flag is cleared either way.
        if (loading) configureWebView();
        else webView.reload();
        loading = false;
    }

    public final boolean isWebUrl(String url) {
        // The pattern is compiled on every call and must match the whole trimmed string, because
        // matches() is used rather than find().
        Pattern p = Pattern.compile(StringDecoder.decode("", "").trim());
        Matcher m = p.matcher(url.trim());
        return m.matches();
    }

    /**
     * Returns false for empty text or for text holding either of two decoded markers; anything
     * else counts as navigable.
     */
    public final boolean isNavigableUrl(String url) {
        if (url.contains(StringDecoder.decode("", "")))
            return false;
        else if (url.contains(StringDecoder.decode("", "")))
            return false;
        else
            return !url.isEmpty();
    }

    public final void setFaviconImage(Bitmap favicon) {
        // A page without an icon shows the placeholder, so the previous site's icon is not left in
        // place.
        if (favicon != null) faviconView.setImageBitmap(favicon);
        else faviconView.setImageResource(DrawableIds.favicon_placeholder);
    }

    /**
     * Only exact multiples of ten from 10 to 100 get their own colour. Any other value, such as 0
     * or 45, falls back to the config icon colour, so a step colour shows only on callbacks that
     * land exactly on those values.
     */
    public final int getProgressTint(int progress) {
        if (progress == 10)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 20)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 30)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 40)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 50)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 60)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 70)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 80)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 90)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 100)
            return Color.parseColor(StringDecoder.decode("", ""));
        else
            return getConfig().getIconColor();
    }

    private void startLoading() {
        // Called for every in-between progress callback, so the rotation is rebuilt and restarted
        // each time: one full turn about the holder's centre every 2000 ms, repeated without end.
        spinAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        clearButton.setVisibility(View.GONE);
        clearSecondaryButton.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        faviconHolder.setVisibility(View.VISIBLE);
        faviconHolder.startAnimation(spinAnimation);
        // The flag follows the address text, not the actual load state, so a later refresh
        // rebuilds only when that text holds one of the markers.
        loading = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    /**
     * Called when progress reaches 0 or 100. It hides the keyboard and progress views, brings back
     * the clear buttons if the field has text, and stops the rotation.
     */
    private void stopLoading() {
        hideKeyboard(urlField);
        clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        clearSecondaryButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        faviconHolder.setVisibility(View.GONE);
        faviconHolder.clearAnimation();
        if (spinAnimation != null) spinAnimation.cancel();
        loading = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    public void hideKeyboard(View view) {
        // Hides the keyboard for the window that holds the given view; the system service name is
        // decoded.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a decoded default when the package lookup fails; it is static, so it needs only a
     * Context.
     */
    public static String getAppVersion(Context context) {
        String appVersion = StringDecoder.decode("", "");
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Keeps the address field and favicon in step with navigation. Each setText here also passes
     * through the TextWatcher, so visited navigable addresses are saved.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            urlField.setText(url);
            setFaviconImage(view.getFavicon());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setFaviconImage(view.getFavicon());
            urlField.setText(url);
            // The title set here also makes the title view visible on the next progress callback.
            titleView.setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting loading makes the next refresh rebuild through configureWebView instead of
            // reloading the error page. Which fixed page is shown depends on whether a network is
            // reported.
            loading = true;
            if (AppUtils.isNetworkAvailable(webActivity.this)) {
                webView.loadUrl(StringDecoder.decode("", ""));
            } else {
                webView.loadUrl(StringDecoder.decode("", ""));
            }
        }

        // Hands special links to other apps; returning false lets the WebView load the URL itself
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The field and icon are updated before the decision, so a link handed to another app
            // still shows in the field.
            urlField.setText(url);
            setFaviconImage(view.getFavicon());
            // Branches are tried in order and the first whose marker matches wins. Each launches
            // an external activity and returns true, but if that launch throws, control drops to
            // the final return false and the WebView loads the URL itself.
            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    // The link is parsed into an intent and restricted before launch; a parse
                    // failure is swallowed.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        limitToBrowsable(intent);
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent callIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(callIntent);
                    return true;
                } catch (Exception ex) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent callIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(callIntent);
                    return true;
                } catch (Exception ex) {
                }
            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                try {
                    Intent callIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    context.startActivity(callIntent);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception e) {
                }
            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                if (url.contains(StringDecoder.decode("", ""))) {
                    // For this link type the URL is rewritten and then cut before the first
                    // occurrence of a decoded marker, keeping only the part before it.
                    String replaced = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    url = replaced.substring(0, replaced.indexOf(StringDecoder.decode("", "")));
                }
                Intent callIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(callIntent);
                    return true;
                } catch (Exception ex) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent callIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    context.startActivity(callIntent);
                    return true;
                } catch (Exception ex) {
                }
            } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                // Any other URL that does not start with either decoded prefix is tried as an
                // intent URI. When parsing fails, i stays null and the WebView handles the URL.
                Intent i = null;
                try {
                    i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                }
                if (i != null) {
                    limitToBrowsable(i);
                    try {
                        context.startActivity(i);
                        return true;
                    } catch (Exception ex) {
                    }
                }
            }
            return false;
        }

        /**
         * Adding CATEGORY_BROWSABLE and clearing the explicit component and selector means the
         * intent can only resolve to activities that accept browsable links, not to a component
         * named inside the link.
         */
        private void limitToBrowsable(Intent intent) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        }
    }

    /**
     * Drives the progress visuals, title visibility and favicon from the page's own callbacks.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every tint is computed from the same progress value, so the spinner and the bar
            // always share one colour.
            spinner.setIndeterminateTintList(ColorStateList.valueOf((getProgressTint(newProgress))));
            spinner.setProgressTintList((ColorStateList.valueOf(getProgressTint(newProgress))));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getProgressTint(newProgress)));
            progressBar.setProgressTintList(ColorStateList.valueOf(getProgressTint(newProgress)));
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(getProgressTint(newProgress)));
            progressBar.setProgress(newProgress);
            // Secondary progress runs 5 ahead; for example, progress 40 puts the secondary mark at
            // 45.
            progressBar.setSecondaryProgress(newProgress + 5);
            // The title stays hidden while empty and shows once onReceivedTitle or onPageFinished
            // has set text.
            titleView.setVisibility(Objects.equals(titleView.getText().toString(), "") ? View.GONE : View.VISIBLE);
            // Both 0 and 100 count as idle, so the field becomes editable and the loading visuals
            // stop. Any value in between locks the field and restarts the spinner.
            if ((newProgress == 100) || (newProgress == 0)) {
                urlField.setEnabled(true);
                stopLoading();
            } else {
                urlField.setEnabled(false);
                startLoading();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setFaviconImage(view.getFavicon());
            // Sets the title as soon as it is known, before the page finishes loading.
            titleView.setText(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Shows the icon as soon as it arrives, with the placeholder used when it is null.
            setFaviconImage(icon);
        }
    }
}
