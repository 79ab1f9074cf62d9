/*
 * Settings screen for the module. It loads each option from SettingsStore into a checkbox,
 * attaches a click listener to each option row, and enables or disables the dependent rows.
 * setOptionsEnabled gates every option row on the app-enabled state, and the two zoom-displayed
 * sub-options also need the zoom-displayed box checked. On every resume it starts an asynchronous
 * license check with a LicenseRefreshCallback bound to this activity. The options menu offers
 * share, about, developer page and feedback actions.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static, so the failure dialog appears at most once per process across all instances of this
     * activity, in addition to the stored "dismissed" flag.
     */
    static boolean licenseDialogShown = false;
    String zoomFolderPath;
    CheckBox zoomDisplayedCheckBox;
    Button fullVersionButton;
    LinearLayout licenseLayout;
    LinearLayout inlineZoomLayout;
    LinearLayout doubleTapOverrideLayout;
    /**
     * This store supplies both the license dialog flag and every option's initial checkbox state.
     */
    SettingsStore licenseManager;
    private ImageButton refreshLicenseButton;
    private Toolbar toolbar;
    private LinearLayout appEnabledLayout;
    private LinearLayout zoomDisplayedOnVideoLayout;
    private LinearLayout zoomViaOfficialLayout;
    private LinearLayout showMediaInGalleryLayout;
    /**
     * Not assigned in this class. When true, it keeps the inline zoom row disabled even while the
     * app is enabled.
     */
    boolean inlineZoomDisabled;
    private LinearLayout verboseLogLayout;
    private LinearLayout zoomDisplayedLayout;
    /**
     * Read once in onCreate and used only to show or hide the official-zoom row.
     */
    private boolean isZoomFiInstalled;

    void sendFeedback() {
        AppUtils.sendFeedbackEmail(this, "IgZoom - Customer feedback");
    }

    final void openDeveloperPage() {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
        startActivity(i);
    }

    /**
     * Passes the flag to AppUtils.setViewEnabled for the two rows that depend on the
     * zoom-displayed option. setOptionsEnabled sets the same two rows with the app-enabled state
     * also taken into account.
     */
    final void setZoomDisplayedOptionsVisible(boolean visible) {
        AppUtils.setViewEnabled(zoomDisplayedOnVideoLayout, visible);
        AppUtils.setViewEnabled(zoomViaOfficialLayout, visible);
    }

    private void showAboutDialog() {
        final FrameLayout frameView = new FrameLayout(this);
        // With a non-null root, inflate attaches the layout to frameView and returns frameView.
        // The lookups below therefore search the inflated children.
        final View aboutView = getLayoutInflater().inflate(R.layout.about_view, frameView);

        ((TextView) aboutView.findViewById(android.R.id.text1))
                .setOnClickListener(new RefreshClickListener2(this));

        final TextView textView = (TextView) aboutView.findViewById(R.id.developerView);
        textView.setText(Html.fromHtml("<b>Release by Alex Sample</b>"));

        textView.setOnClickListener(new RefreshClickListener2(this));
        String versionName;

        // If the package lookup fails, the fallback string written in the code is shown as the
        // version.
        try {
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "2.5.3";
        }

        ((TextView) aboutView.findViewById(R.id.versionView)).setText(getString(R.string.version) + " " + versionName);

        final AlertDialog.Builder builder = AppUtils.createDialogBuilder(this);

        builder.setView(aboutView).setCancelable(true);
        builder.setPositiveButton("Licenses", new OpenLicensesClickListener(this));
        builder.setNegativeButton("Follow us on XDA", new OpenForumClickListener(this));

        final AlertDialog aboutDialog = builder.create();
        // The dialog closes on back, through setCancelable, and on a tap outside it.
        aboutDialog.setCanceledOnTouchOutside(true);

        aboutDialog.show();
    }

    /**
     * Every listed row is enabled only when enabled is true. The inline zoom row also needs
     * inlineZoomDisabled to be false, and the video and official-zoom rows also need the
     * zoom-displayed box checked. Example: app enabled with zoom-displayed unchecked enables the
     * gallery, inline zoom, zoom-displayed, verbose-log and double-tap rows, and disables the
     * other two. The app-enabled row itself is never touched here.
     */
    final void setOptionsEnabled(boolean enabled) {
        AppUtils.setViewEnabled(showMediaInGalleryLayout, enabled);
        AppUtils.setViewEnabled(inlineZoomLayout, enabled && !inlineZoomDisabled);
        AppUtils.setViewEnabled(zoomDisplayedLayout, enabled);
        AppUtils.setViewEnabled(zoomDisplayedOnVideoLayout, enabled && zoomDisplayedCheckBox.isChecked());
        AppUtils.setViewEnabled(zoomViaOfficialLayout, enabled && zoomDisplayedCheckBox.isChecked());
        AppUtils.setViewEnabled(verboseLogLayout, enabled);
        AppUtils.setViewEnabled(doubleTapOverrideLayout, enabled);
    }

    /**
     * Share app
     */
    private void shareApp() {
        final String longText = String.format("%s ''Xposed Zoom For Instagram'' -", getString(R.string.check_out));
        AppUtils.shareLink(this, "http://repo.xposed.info/module/com.dorvadex.xposedmodules.igzoom", getString(R.string.share), longText);
    }

    /**
     * The end date is the trial start plus 604800000 ms (7 × 86400000). The difference is divided
     * by 86400000 in whole-number long arithmetic, so a partial day is dropped before Math.round
     * sees it. Any result of 0 or less selects the "ends today" text.
     */
    final void updateTrialBanner() {
        // Trial lasts 7 days; remaining time is shown in whole days
        final Date trialEndDate = DateUtils.addMillis(LicenseChecker.getTrialStartDate(this), 604800000L);
        final long daysLeft = Math.round(DateUtils.getMillisDifference(trialEndDate, new Date()) / 86400000L);

        final String trialEndsText = daysLeft > 0 ?
                String.format("<font color='#ffffff'>%s %d %s<br><b>%s</b></font>", getString(R.string.trial_will_end_in_en), daysLeft, getString(R.string.days_en), getString(R.string.get_full_version)) :
                String.format("<font color='#ffffff'>%s<br><b>%s</b></font>", getString(R.string.trial_will_end_today), getString(R.string.get_full_version));

        // The HTML shows the text in white, with the full-version prompt in bold on a second line.
        fullVersionButton.setText(Html.fromHtml(trialEndsText));

        // The button and its layout get the same accent color, so the banner reads as one block.
        fullVersionButton.setBackgroundColor(getResources().getColor(R.color.accent));
        licenseLayout.setBackgroundColor(getResources().getColor(R.color.accent));
    }

    final void refreshLicense() {
        // The check runs asynchronously, and its outcome is handled in LicenseRefreshCallback, not
        // here.
        LicenseChecker.checkLicenseAsync(this, new LicenseRefreshCallback(this));
    }


    final void showLicenseFailureDialog() {
        // The dialog is shown only when the stored dismissed flag is false and it has not yet
        // appeared in this process. licenseDialogShown is set before the dialog is built, so a
        // second call while the dialog is open does nothing.
        if (!licenseManager.isLicenseVerificationFailedDialogDismissed() && !licenseDialogShown) {
            licenseDialogShown = true;
            final String forumLink = "http://forum.xda-developers.com/showpost.php?p=65752622&postcount=311";

            String text = String.format("<b>Google Play License Validation Failed</b><br/><br/>Please follow the procedures at <a href=%s><font color='#2FA9D5'>forum.xda-developers</font></a><br/>If this does not help, please forward us your order confirmation mail and we'll help you resolve this issue.", forumLink);

            FrameLayout frameView = new FrameLayout(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_with_checkbox, frameView);
            TextView textView = (TextView) dialogView.findViewById(android.R.id.text1);

            // No link movement method is set on this text view, so taps go to the click listener
            // on the whole view rather than to the anchor.
            textView.setText(Html.fromHtml(text));
            textView.setTextSize(15);
            textView.setOnClickListener(new ForumLinkClickListener(this));

            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
            checkBox.setText(getString(R.string.dont_show_again));
            // The checkbox starts unchecked, and the same checkbox is handed to the dismiss
            // listener below.
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(new LicenseCheckedListener(this));

            final AlertDialog.Builder builder = AppUtils.createDialogBuilder(this);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.contact_developer, new LicenseFailureDialogListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));

            final AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogDismissListener(this, checkBox));
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Set the support Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(getString(R.string.app_name));
        // The title is set on the toolbar before it becomes the support action bar.
        setSupportActionBar(toolbar);

        // Setup status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        // The store must exist before the checkboxes below read their initial states.
        licenseManager = SettingsStore.forContext(this);
        zoomFolderPath = Environment.getExternalStorageDirectory() + "/Zoom For Instagram";
        // The check runs once per creation, so installing or removing the package while this
        // activity exists does not change the official-zoom row until the activity is recreated.
        isZoomFiInstalled = MainActivity.isAppInstalled(this, "com.Dorvadex.ZoomFI");

        licenseLayout = (LinearLayout) findViewById(R.id.licenseLayout);
        fullVersionButton = (Button) findViewById(R.id.getFullVersionButton);

        // The license banner starts hidden, and this class never makes it visible.
        licenseLayout.setVisibility(View.GONE);

        // setAllCaps needs API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fullVersionButton.setAllCaps(false);
        }


        fullVersionButton.setOnClickListener(new ActivityClickListener(this));

        refreshLicenseButton = (ImageButton) findViewById(R.id.refreshLicenseButton);
        refreshLicenseButton.setOnClickListener(new FeatureClickListener(this));

        showMediaInGalleryLayout = (LinearLayout) findViewById(R.id.showMediaInGalleryLayout);
        final CheckBox showMediaInGalleryCheckBox = (CheckBox) findViewById(R.id.showMediaInGallery);
        showMediaInGalleryCheckBox.setChecked(licenseManager.isShowMediaInGallery());
        // Each listener takes taps on the whole row and receives that row's checkbox. Listener
        // class names do not match the rows they serve: for example, the double-tap override row
        // uses InlineZoomToggleListener, and the inline zoom row uses ZoomDisplayToggleListener.
        showMediaInGalleryLayout.setOnClickListener(new GalleryToggleListener(this, showMediaInGalleryCheckBox));

        doubleTapOverrideLayout = (LinearLayout) findViewById(R.id.isDoubleTapOverrideEnabledLayout);
        final CheckBox doubleTapOverrideCheckBox = (CheckBox) findViewById(R.id.isDoubleTapOverrideEnabled);
        doubleTapOverrideCheckBox.setChecked(licenseManager.isDoubleTapOverrideEnabled());
        doubleTapOverrideLayout.setOnClickListener(new InlineZoomToggleListener(this, doubleTapOverrideCheckBox));

        inlineZoomLayout = (LinearLayout) findViewById(R.id.isInlineZoomEnabledLayout);
        final CheckBox inlineZoomCheckBox = (CheckBox) findViewById(R.id.isInlineZoomEnabled);
        inlineZoomCheckBox.setChecked(licenseManager.isInlineZoomEnabled());
        inlineZoomLayout.setOnClickListener(new ZoomDisplayToggleListener(this, inlineZoomCheckBox));

        zoomDisplayedOnVideoLayout = (LinearLayout) findViewById(R.id.isZoomDisplayedOnVideoLayout);
        final CheckBox zoomDisplayedOnVideoCheckBox = (CheckBox) findViewById(R.id.isZoomDisplayedOnVideo);
        zoomDisplayedOnVideoCheckBox.setChecked(licenseManager.isZoomDisplayedOnVideo());
        zoomDisplayedOnVideoLayout.setOnClickListener(new VideoZoomToggleListener(this, zoomDisplayedOnVideoCheckBox));

        zoomViaOfficialLayout = (LinearLayout) findViewById(R.id.zoomViaOfficialZoomForInstagramLayout);
        final CheckBox zoomViaOfficialCheckBox = (CheckBox) findViewById(R.id.zoomViaOfficialZoomForInstagram);
        zoomViaOfficialCheckBox.setChecked(licenseManager.isZoomViaOfficialZoom());
        zoomViaOfficialLayout.setOnClickListener(new OfficialZoomToggleListener(this, zoomViaOfficialCheckBox));
        // The official-zoom option is only shown when the com.Dorvadex.ZoomFI package is installed.
        zoomViaOfficialLayout.setVisibility(isZoomFiInstalled ? View.VISIBLE : View.GONE);

        zoomDisplayedLayout = (LinearLayout) findViewById(R.id.isZoomDisplayedLayout);
        zoomDisplayedCheckBox = (CheckBox) findViewById(R.id.isZoomDisplayed);
        zoomDisplayedCheckBox.setChecked(licenseManager.isZoomDisplayed());
        // This listener gets no checkbox argument; the zoom-displayed checkbox is the
        // zoomDisplayedCheckBox field, which setOptionsEnabled also reads.
        zoomDisplayedLayout.setOnClickListener(new EnableToggleListener(this));

        // This sets the sub-options from the zoom-displayed box alone, and setOptionsEnabled at
        // the end then overrides them with the app-enabled state included. Example: app disabled
        // with zoom-displayed checked means this line enables the two rows and the last line
        // disables them again, so that call must stay last.
        setZoomDisplayedOptionsVisible(zoomDisplayedCheckBox.isChecked());


        verboseLogLayout = (LinearLayout) findViewById(R.id.isVerboseLogLayout);
        final CheckBox verboseLogCheckBox = (CheckBox) findViewById(R.id.isVerboseLog);
        verboseLogCheckBox.setChecked(licenseManager.isVerboseLog());
        verboseLogLayout.setOnClickListener(new VerboseLogToggleListener(this, verboseLogCheckBox));

        appEnabledLayout = (LinearLayout) findViewById(R.id.appEnabledLayout);
        final CheckBox appEnabledCheckBox = (CheckBox) findViewById(R.id.appEnabled);
        appEnabledCheckBox.setChecked(licenseManager.isAppEnabled());
        // The app-enabled row is the only option row that setOptionsEnabled never disables, so the
        // user can always switch the options back on.
        appEnabledLayout.setOnClickListener(new ZoomToggleListener(this, appEnabledCheckBox));

        setOptionsEnabled(appEnabledCheckBox.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int menuItemID = item.getItemId();

        // Handled items return true; any other ID goes to the superclass.
        if (menuItemID == R.id.action_share) {

            shareApp();

        } else if (menuItemID == R.id.action_about) {
            showAboutDialog();
        } else if (menuItemID == R.id.action_more_from_developer) {
            openDeveloperPage();
        } else if (menuItemID == R.id.action_send_feedback) {
            sendFeedback();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The license is checked again on every resume, including after returning from another
        // activity or dialog.
        refreshLicense();
    }

}
