/*
 * Full-screen viewer that downloads the image named by the ImageUrl extra, shows it in a
 * GestureImageView and offers save, share, rotate, browser, bookmark and about actions from the
 * toolbar menu. onCreate starts ImageDownloadTask, which reports back through onDownloadCompleted;
 * only then is the bitmap stored and are the action items made visible, so those actions run with
 * an image loaded. Back presses may be turned into a suggestion to install the ZoomFI app, based
 * on counters kept in PreferencesStore. The full-version button follows the last license result
 * from SettingsStore and is refreshed on every resume.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BitmapCallback{

    Toolbar toolbar;

    GestureImageView imageView;
    private LinearLayout loadingLayout;
    private Button fullVersionButton;

    private MenuItem saveMenuItem, shareMenuItem, rotateLeftMenuItem, rotateRightMenuItem,
            aboutMenuItem, viewInBrowserMenuItem, addToBookmarksMenuItem;

    private String saveDirectory, fileName, imageUrl, filePath;
    /**
     * Static, so the angle outlives a single activity instance and onCreate reapplies it to the
     * new view; it is a plain sum of ±90 steps, for example -90 after one left turn from 0.
     */
    private static int rotation;
    private Uri imageUri;
    private Bitmap bitmap;
    private boolean zoomAppInstalled;
    private SettingsStore settings;
    PreferencesStore usageTracker = new PreferencesStore();
    /**
     * Each flag is set when its dialog is first shown and makes later calls return without showing
     * it again.
     */
    public boolean suggestionPromptShown;
    public boolean bookmarkPromptShown;

    private void setMenuItemsVisible(boolean visible){
        saveMenuItem.setVisible(visible);
        shareMenuItem.setVisible(visible);
        rotateLeftMenuItem.setVisible(visible);
        rotateRightMenuItem.setVisible(visible);
        viewInBrowserMenuItem.setVisible(visible);
        // The bookmark item appears only when ZoomFI is absent, so with ZoomFI installed it stays
        // hidden even after the image has loaded.
        addToBookmarksMenuItem.setVisible(visible && !zoomAppInstalled);
    }
    public static boolean isAppInstalled(Context context, String packageName){
        try {
            // Any Throwable from the package query is swallowed and reported as not installed, as
            // is an empty list.
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            for(ApplicationInfo ai : apps) {
                if(ai.packageName.equalsIgnoreCase(packageName)){
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    private void showBookmarkDialog() {
        // The flag is set before the dialog is built, so a second menu tap while the prompt is
        // open does nothing.
        if(!bookmarkPromptShown) {
            bookmarkPromptShown = true;
            FrameLayout view = new FrameLayout(this);
            getLayoutInflater().inflate(R.layout.dialog_view, view);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(Html.fromHtml("<font color='#000000'><b>Add to bookmarks</b></font>"));

            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text2.setText(Html.fromHtml("<font color='#000000'>Adding photos bookmarks requires the official <b>Zoom For Instagram</b> application." +
                    "<br>Continue?</font>"));

            AlertDialog.Builder adb = AppUtils.createDialogBuilder(this);
            adb.setCancelable(true);
            adb.setView(view);
            adb.setInverseBackgroundForced(true);
            adb.setPositiveButton("Cool", new ConfirmExportClickListener(this));
            adb.setNegativeButton("No, thanks", new DismissAckClickListener(this));

            AlertDialog dialog = adb.create();
            dialog.setOnDismissListener(new DismissFlagListener(this));

            dialog.show();
        }
    }

    private void showAboutDialog() {

        FrameLayout view = new FrameLayout(this);
        getLayoutInflater().inflate(R.layout.about_view, view);

        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setOnClickListener(new RefreshClickListener(this));

        TextView developerView = (TextView) view.findViewById(R.id.developerView);
        developerView.setText(Html.fromHtml("<b>Release by Alex Vale</b>"));
        // Both the title and the developer line get click listeners, so tapping either text runs
        // its listener.
        developerView.setOnClickListener(new RefreshButtonClickListener(this));

        String version;
        try {
            version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback label shown only when the lookup of this app's own package info fails.
            version = "2.5.3";
        }

        ((TextView) view.findViewById(R.id.versionView)).setText(getString(R.string.version) + " " + version);

        AlertDialog.Builder adb = AppUtils.createDialogBuilder(this);
        adb.setView(view).setCancelable(true);
        adb.setPositiveButton("Licenses", new LicenseInfoClickListener(this));
        adb.setNegativeButton("Follow us on XDA", new ForumClickListener(this));
        AlertDialog about = adb.create();
        about.setCanceledOnTouchOutside(true);

        about.show();
    }

    private void rotateLeft(){

        // Each turn adds or subtracts 90 degrees from the shared angle, e.g. two right turns from
        // 0 give 180; CENTER scale type shows the image at its own size before the view is
        // rotated.
        rotation -= 90;
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setRotation(rotation);
        imageView.invalidate();

    }

    private void rotateRight(){

        rotation += 90;
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setRotation(rotation);
        imageView.invalidate();

    }

    private void viewInBrowser() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(imageUri);
        startActivity(i);
    }

    final void openDeveloperPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Dorvadex"));
        startActivity(i);
    }

    private void shareImage(){

        // Sharing needs a file on disk, so the image is saved first when nothing exists at
        // filePath yet.
        if (!new File(filePath).isFile()) {
            saveImage();
        }

        Uri fileUri = Uri.fromFile(new File(filePath));
        AppUtils.shareFile(this, fileUri, "image/*", getString(R.string.share_via));

    }

    private void saveImage(){

        // Does nothing until a bitmap has been delivered; the success toast shows filePath, which
        // onCreate built from saveDirectory and fileName, the same values passed to ImageSaver
        // here.
        if(bitmap != null){
            String toastMessage;
            if(ImageSaver.saveBitmap(this, bitmap, saveDirectory, fileName)){
                toastMessage = "Image saved to: " + filePath;
            } else{
                toastMessage = "Failed to save image";
            }
            Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }


    private void updateFullVersionButton(){
        int allowed = settings.getLastLVResult();
        // A stored result of exactly 1 hides the button; any other value shows it.
        fullVersionButton.setVisibility(allowed == 1 ? View.GONE : View.VISIBLE);
    }

    public void showZoomFiSuggestionDialog() {
        // Same one-shot pattern as the bookmark prompt, but with three buttons: positive, negative
        // and a neutral Later, each with its own listener, plus a dismiss listener.
        if(!suggestionPromptShown) {
            suggestionPromptShown = true;
            FrameLayout view = new FrameLayout(this);
            getLayoutInflater().inflate(R.layout.dialog_view, view);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(Html.fromHtml("<font color='#000000'>Thank you for using <b>Zoom for Instagram</b> Xposed mode!</font>"));

            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text2.setText(Html.fromHtml("<font color='#000000'>Please consider installing <b>Zoom For Instagram</b> application, " +
                    "<br>that adds photos bookmarks, import and export, offline photos viewing and other cool features.</font>"));

            AlertDialog.Builder adb = AppUtils.createDialogBuilder(this);
            adb.setCancelable(true);
            adb.setView(view);
            adb.setInverseBackgroundForced(true);
            adb.setPositiveButton("Cool", new ThankYouPositiveListener(this));
            adb.setNegativeButton("No, thanks", new ResetTrialClickListener(this));
            adb.setNeutralButton("Later", new TrialStartClickListener(this));

            AlertDialog dialog = adb.create();
            dialog.setOnDismissListener(new TrialDismissListener(this));

            dialog.show();
        }
    }

    @Override
    public void onDownloadCompleted(Bitmap bitmap){
        // Called when ImageDownloadTask finishes: it hides the spinner, keeps the bitmap for
        // saving, attaches the tap and scale listeners and reveals the menu items. Any exception
        // is logged rather than rethrown.
        try {
            loadingLayout.setVisibility(View.GONE);
            this.bitmap = bitmap;
            imageView.setImageBitmap(this.bitmap);
            imageView.setOnClickListener(new ToggleVisibilityClickListener(this));
            imageView.setOnScaleChangeListener(new ScaleChangeListener(this));

            setMenuItemsVisible(true);
        } catch (Throwable e) {
            new Logger().errorWithException("onDownloadCompleted error", e);
        }
    }

    public void onZoomStateChanged(boolean zoomIn, float scale){
        // The visibility change is posted with runOnUiThread so it runs on the UI thread,
        // whichever thread reports the zoom change.
        runOnUiThread(new VisibilityRunnable(this, zoomIn));
    }

    @Override

    public void onBackPressed() {

        // With ZoomFI installed, back behaves normally and no counters change.
        if (isAppInstalled(this, "com.Dorvadex.ZoomFI"))
        {
            super.onBackPressed();
        }
        else
        {
            // Every back press without ZoomFI raises the stored count by one. Once a snooze time
            // above zero exists, only elapsed days count: the dialog returns after two or more
            // days and the count is ignored. Without a snooze it first appears when the count
            // reaches 5: presses 1 to 4 go back, and press 5 shows the dialog and is consumed.
            // Once suggestions are dismissed, the dialog never shows from here.
            int suggestionCount = usageTracker.getSuggestionCount() + 1;
            usageTracker.setSuggestionCount(suggestionCount);

            long lastSuggestionSnoozeTime = usageTracker.getLastSuggestionSnoozeTime();
            if (!usageTracker.isZoomFiSuggestionsDismissed() && lastSuggestionSnoozeTime > 0) {
                long daysPassed = DateUtils.getDaysSince(new Date(lastSuggestionSnoozeTime));
                if (daysPassed >= 2) {
                    showZoomFiSuggestionDialog();
                    return;
                }
            } else if (!usageTracker.isZoomFiSuggestionsDismissed() && suggestionCount >= 5) {
                showZoomFiSuggestionDialog();
                return;
            }

            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Coloring the status bar needs API 21 or higher, and needs the system-bar-background flag
        // set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        settings = SettingsStore.forContext(this);

        // Checked once per creation; setMenuItemsVisible uses this cached value for the bookmark
        // item.
        zoomAppInstalled = MainActivity.isAppInstalled(this, "com.Dorvadex.ZoomFI");

        imageView = (GestureImageView) findViewById(R.id.image);
        // Restores the angle left by an earlier instance, since rotation is static.
        imageView.setRotation(rotation);
        imageView.setIgnoreSquareCalculationInScale(false);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        fullVersionButton = (Button) findViewById(R.id.getFullVersionButton);
        // setAllCaps exists only from API 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fullVersionButton.setAllCaps(false);
        }
        fullVersionButton.setOnClickListener(new ExportClickListener(this));

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is downloaded; the spinner is hidden and the action items stay
        // hidden.
        if (extras != null) {
            imageUrl = extras.getString("ImageUrl");
            imageUri = Uri.parse(imageUrl);

            fileName = ImageSaver.getFileName(this, imageUri);
            String extension = ImageSaver.getExtension(fileName);

            // When the derived name has an extension, the name is replaced by the current epoch
            // milliseconds plus that extension, e.g. 12345.jpg for a clock reading of 12345; a
            // name without an extension is kept as returned.
            if(!TextUtils.isEmpty(extension)){
                Date now = new Date();
                fileName = now.getTime() + "." + extension;
            }

            // Files go to a fixed folder on external storage; filePath is the single path that
            // save, share and the toast all rely on.
            saveDirectory = Environment.getExternalStorageDirectory() + "/Zoom For Instagram";
            filePath = saveDirectory + File.separator + fileName;

            ImageDownloadTask downloadTask = new ImageDownloadTask(this);
            // Runs asynchronously; the result arrives later in onDownloadCompleted.
            downloadTask.execute(imageUrl);

        } else{
            loadingLayout.setVisibility(View.GONE);
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The item references are cached here, and setMenuItemsVisible dereferences all of them
        // except aboutMenuItem.
        saveMenuItem = menu.findItem(R.id.action_save);
        shareMenuItem = menu.findItem(R.id.action_share);
        rotateLeftMenuItem = menu.findItem(R.id.action_rotate_left);
        rotateRightMenuItem = menu.findItem(R.id.action_rotate_right);
        viewInBrowserMenuItem = menu.findItem(R.id.action_view_in_browser);
        aboutMenuItem = menu.findItem(R.id.action_about);
        addToBookmarksMenuItem = menu.findItem(R.id.action_add_to_bookmarks);

        // Action items start hidden and are shown once onDownloadCompleted has a bitmap.
        setMenuItemsVisible(false);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_to_bookmarks){
            showBookmarkDialog();
            return true;
        }

        if (id == R.id.action_save) {
            saveImage();
            return true;
        }

        if (id == R.id.action_share) {
            shareImage();
            return true;
        }

        if (id == R.id.action_rotate_left) {
            rotateLeft();
            return true;
        }

        if (id == R.id.action_rotate_right) {
            rotateRight();
            return true;
        }

        if (id == R.id.action_view_in_browser) {
            viewInBrowser();
            return true;
        }

        if (id == R.id.action_about) {
            showAboutDialog();
            return true;
        }

        if (id == R.id.action_more_from_developer) {
            openDeveloperPage();
            return true;
        }

        if (id == R.id.action_try_instagram_downloader){
            if (MainActivity.isAppInstalled(this, "com.ihelp101.instagram")) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.ihelp101.instagram");
                // setFlags replaces whatever flags the launch intent already had; addFlags then
                // adds NEW_TASK while keeping EXCLUDE_FROM_RECENTS.
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // When the downloader app is missing, its module page is opened in a browser
                // instead.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://repo.xposed.info/module/com.ihelp101.instagram"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a license result stored while this activity was in the
        // background shows on return.
        updateFullVersionButton();
    }

}
