/*
 * Decides the module's license state, reports it through a LicenseCallback and records a numeric
 * result (1, 2, 3 or 4) in SettingsStore. checkLicense first looks for an installed license
 * package; if one is present it tries, in order, a 48-hour grace window, a key file on storage and
 * a query to a content provider, and every branch on that path returns. With no license package
 * installed it falls back to a seven-day trial counted from a start date kept in a file on
 * external storage. checkLicenseAsync runs the same check on a new thread, so callbacks then
 * arrive on that thread. Every run ends with onFinished and, when verbose logging is on, a text
 * report written to storage.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class LicenseChecker {
    /**
     * Shared logger, created in the static initializer, so it exists before any static method body
     * runs.
     */
    private static Logger logger;
    /**
     * Package names probed in order; the first one found installed sends checkLicense down the
     * licensed path, which returns from every branch, so later entries are not checked.
     */
    public static final String[] licensePackages;
    public static String providerAuthority;
    /**
     * First-row value that marks a failed validation from the provider; it is compared ignoring
     * case.
     */
    public static String validationFailResult;

    /**
     * Scans the whole installed-application list rather than looking up one package and matches
     * names ignoring case; no match, including an empty list, returns false.
     */
    private static boolean isPackageInstalled(final Context context1, final String targetPackage) {
        boolean valid = false;
        final PackageManager packageManager = context1.getPackageManager();
        final List<ApplicationInfo> packages = (List<ApplicationInfo>) packageManager.getInstalledApplications(0);
        for (final ApplicationInfo info : packages) {
            if (info.packageName.equalsIgnoreCase(targetPackage)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    public LicenseChecker() {
        super();
    }

    static void checkLicense(final Context context1, final LicenseCallback callback) {
        LicenseChecker.logger.debug("checkLicense called");
        // Collects a readable trace of each decision; it is written out in the finally block, and
        // only when verbose logging is on.
        StringBuilder report = new StringBuilder("checkLicense called");
        try {
            final SettingsStore settings = SettingsStore.forContext(context1);
            // The last-check date in settings is stamped before any branch runs, so even a run
            // that later ends in onError updates it.
            settings.setLastLVDate(new Date());
            final String[] licensePackages;
            // Copies the static array into a local before looping; with the single entry set in
            // the static initializer the loop runs once.
            final int length = (licensePackages = LicenseChecker.licensePackages).length;
            for (int i = 0; i < length; ++i) {
                final String targetPackage = licensePackages[i];
                if (isPackageInstalled(context1, targetPackage)) {
                    report.append("\nFound license package: " + targetPackage);
                    // The window is measured from the date in lv_xzfi1207.dat; when that file is
                    // missing it is created with the current time, so the window starts at that
                    // first check and lasts 48 hours from it.
                    if (isInGracePeriod(context1)) {
                        LicenseChecker.logger.debug("LV: 1");
                        report = report.append("\n License Package In Graceful Period");
                        settings.setLastLVResult(1);
                        callback.onGracePeriod();
                        return;
                    } else {
                        // A key file on storage is compared with a key derived from the device
                        // account name; a match validates without contacting the provider.
                        if (new File(AppUtils.getStorageDirectory(), "xzfi.lcn").exists()) {
                            report.append("\n File " + new File(AppUtils.getStorageDirectory(), "xzfi.lcn").getAbsolutePath() + " exists");
                            try {
                                // The \Z delimiter makes next() return the whole file as one
                                // token; an empty file or a failed account lookup throws into the
                                // catch below, which only logs and falls through to the provider
                                // query.
                                final String fileSignature = new Scanner(new File(AppUtils.getStorageDirectory(), "xzfi.lcn")).useDelimiter("\\Z").next();
                                // Both the account name and the module name are upper-cased before
                                // key generation, so the key does not depend on the account name's
                                // case.
                                final String userName = GoogleAccounts.getAccountName(context1).toUpperCase();
                                final String moduleName = "IgZoomModule".toUpperCase();
                                // The inner generate result becomes the second argument of the
                                // outer call; both calls use the same upper-cased user_module
                                // string.
                                String licenseKey = KeyGenerator.generate(userName + "_" + moduleName, KeyGenerator.generate(userName + "_" + moduleName, "IgZoomModule")).toString();
                                // Both sides are trimmed, so a trailing newline or spaces in the
                                // file do not break the match.
                                if (fileSignature.trim().equals(licenseKey.trim())) {
                                    LicenseChecker.logger.debug("xzfi.lcn");
                                    report = report.append("\nFile checked OK");
                                    callback.onLicenseValidated();
                                    settings.setLastLVResult(1);
                                    callback.onGracePeriod();
                                    return;
                                } else {
                                    LicenseChecker.logger.debug("invalid xzfi.lcn");
                                    report.append("Invalid xzfi.lcn, user: " + userName);
                                }
                            } catch (Throwable error) {
                                LicenseChecker.logger.errorWithException("User file error", error);
                                report.append("\nFile check failed");
                                report.append("\n" + Logger.describe(error, false));
                            }
                        } else {
                            report.append("\n File " + new File(AppUtils.getStorageDirectory(), "xzfi.lcn").getAbsolutePath() + " does not exists");
                        }
                        // Reached when the key file is missing, does not match or cannot be read;
                        // from here on every branch returns.
                        callback.onLicenseQuery();
                        // Each row's first column becomes one string; a null cursor yields an
                        // empty list, which is handled below as result 2.
                        final ArrayList<String> results = LicenseChecker.queryFeatures(context1, LicenseChecker.providerAuthority);
                        if (!results.isEmpty()) {
                            if (results.get(0).equalsIgnoreCase(LicenseChecker.validationFailResult)) {
                                // The detail fields are logged only when at least four values came
                                // back; a non-numeric fourth value makes parseInt throw, which
                                // ends in onError through the outer catch.
                                if (results.size() >= 4) {
                                    final String resultText = results.get(1);
                                    final String resultType = results.get(2);
                                    final int resultCode = Integer.parseInt(results.get(3));
                                    LicenseChecker.logger.debug("LV: 2, result code: " + resultCode + ", result: " + resultText + ", result type: " + resultType);
                                    report.append("\nLV: 2, result code: " + resultCode + ", result: " + resultText + ", result type: " + resultType);
                                }
                                // The trial start file is read here, or created with the current
                                // time if this is its first use.
                                final Date trialDate = getTrialStartDate(context1);
                                Date currentTime = new Date();
                                LicenseChecker.logger.debug(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(trialDate) + " - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime));
                                report.append("\n" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(trialDate) + " - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime));
                                // Seven-day trial counted from the stored start date
                                if (trialDate.getTime() + 604800000L > currentTime.getTime()) {
                                    LicenseChecker.logger.debug("LV: 2 => 1");
                                    report = report.append("\nIn trial");
                                    callback.onLicenseValidated();
                                    settings.setLastLVResult(1);
                                    callback.onGracePeriod();
                                    return;
                                } else {
                                    // Trial elapsed after a fail marker: result 2 is stored, and
                                    // the callbacks run as onLicenseValidated followed by
                                    // onLicenseInvalid.
                                    callback.onLicenseValidated();
                                    settings.setLastLVResult(2);
                                    callback.onLicenseInvalid();
                                    report = report.append("\nLicense not valid");
                                    return;
                                }
                            } else {
                                // Any first value other than the fail marker leads to result 1 and
                                // the grace callback.
                                LicenseChecker.logger.debug("LV: 1");
                                report = report.append("\nLicense is not valid");
                                callback.onLicenseValidated();
                                settings.setLastLVResult(1);
                                callback.onGracePeriod();
                                return;
                            }
                        } else {
                            // An empty provider answer, including a null cursor, stores result 2
                            // and reports invalid.
                            callback.onLicenseValidated();
                            LicenseChecker.logger.debug("LV: 2");
                            report = report.append("\nLicense is not valid");
                            settings.setLastLVResult(2);
                            callback.onLicenseInvalid();
                            return;
                        }
                    }
                }
            }
            // Reached only when no listed license package is installed; the outcome then depends
            // only on the trial window, stored as 4 while in trial and 3 after it.
            LicenseChecker.logger.debug("No valid license was found");
            report.append("\nNo valid license was found");
            final Date trialDate2 = getTrialStartDate(context1);
            final Date currentTime2 = new Date();
            LicenseChecker.logger.debug(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(trialDate2) + " - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime2));
            report.append("\n" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(trialDate2) + " - " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime2));
            // 604800000 ms is seven days: a start stored at 1,000,000,000 ms stays in trial while
            // the current time is below 1,604,800,000 ms, and at exactly that time the trial has
            // ended.
            if (trialDate2.getTime() + 604800000L > currentTime2.getTime()) {
                LicenseChecker.logger.debug("LV: 4");
                report.append("\nIn Trial");
                settings.setLastLVResult(4);
                callback.onInTrial();
            } else {
                LicenseChecker.logger.debug("LV: 3");
                report.append("\nNot In Trial");
                settings.setLastLVResult(3);
                callback.onNotInTrial();
            }
        } catch (Throwable error2) {
            // Any throwable from the steps above, including settings or storage failures, leads to
            // onError instead of a state callback.
            LicenseChecker.logger.errorWithException("LVE", error2);
            report.append("\nLicense validation error");
            report.append("\n" + Logger.describe(error2, false));
            callback.onError();
        } finally {
            // Runs after every return and after the error path, so onFinished is the last callback
            // of each run; failures here, including in log writing to ldbg_log.txt, are only
            // logged.
            try {
                LicenseChecker.logger.debug("LVF");
                callback.onFinished();
                if (SettingsStore.forContext(context1).isVerboseLog()) {
                    AppUtils.writeLogFile(new File(AppUtils.getStorageDirectory(), "ldbg_log.txt").getAbsolutePath(), report.toString());
                }
            } catch (Throwable error3) {
                LicenseChecker.logger.errorWithException("Error finalizing LV", error3);
            }
        }
    }

    /**
     * Returns at once; the check and all its callbacks run on a new thread, not the caller's.
     */
    public static void checkLicenseAsync(final Context context, final LicenseCallback callback) {
        LicenseChecker.logger.debug("checkLicenseAsynch called");
        new Thread(new LicenseCheckTask(context, callback)).start();
    }

    /**
     * Date the 48-hour grace window counts from, created with the current time on first read.
     */
    public static Date getLicenseValidationDate(final Context context) {
        return readOrCreateDate(context, "lv_xzfi1207.dat");
    }

    /**
     * Date the seven-day trial counts from, kept in a file separate from the grace date.
     */
    public static Date getTrialStartDate(final Context context) {
        return readOrCreateDate(context, "xzfi1207.dat");
    }

    /**
     * Returns the epoch-millisecond date stored under Android/data on external storage, writing
     * the current time there when the file is missing. Any failure, such as unavailable storage or
     * non-numeric content, falls back to the app's first install time, and if that lookup fails
     * too, to the current time, so the result is never null.
     */
    private static Date readOrCreateDate(final Context context, final String filename) {
        Date start = null;
        try {
            final File externalStorage = Environment.getExternalStorageDirectory();
            final File interFolder = new File(externalStorage, "Android");
            // The mkdir results are not checked; if a folder cannot be made, the file access below
            // throws and the fallback applies.
            if (!interFolder.exists()) {
                interFolder.mkdir();
            }
            final File dataFolder = new File(interFolder, "data");
            if (!dataFolder.exists()) {
                dataFolder.mkdir();
            }
            final File trialFile = new File(dataFolder, filename);
            if (!trialFile.exists()) {
                start = new Date();
                final FileWriter writer = new FileWriter(trialFile);
                writer.write(Long.toString(start.getTime()));
                writer.close();
            } else {
                final String str = readFile(trialFile);
                // Surrounding whitespace is trimmed; an empty file makes parseLong throw, which
                // reaches the fallback.
                start = new Date(Long.parseLong(str.trim()));
            }
        } catch (Throwable t) {
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                start = new Date(info.firstInstallTime);
            } catch (Throwable t2) {
                start = new Date();
            }
        }
        return start;
    }

    /**
     * Reads every line and rejoins them with \n, dropping the final line break, so an empty file
     * gives an empty string; the reader is closed even when reading fails.
     */
    public static String readFile(final File file) throws IOException {
        final BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        final StringBuilder stringBuilder = new StringBuilder();
        boolean firstLine = true;
        try {
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!firstLine) {
                    stringBuilder.append("\n");
                }
                firstLine = false;
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } finally {
            reader.close();
        }
    }

    private static boolean isInGracePeriod(final Context context) {
        final Date now = new Date();
        Date start = getLicenseValidationDate(context);
        // Grace period lasts 48 hours from the stored validation date
        start = DateUtils.addMillis(start, 172800000L);
        // True only while now is strictly before the shifted date: a date stored at 10:00 on one
        // day keeps grace open until just before 10:00 two days later.
        return DateUtils.isBefore(now, start);
    }

    public static ArrayList queryFeatures(final Context context, final String providerAuthority) {
        final Uri uri = Uri.parse("content://" + providerAuthority + "/features");
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
        final ArrayList<String> ret = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String feature = cursor.getString(0);
                ret.add(feature);
            }
        }
        return ret;
    }

    static {
        // Sets the shared logger and the fixed license constants when the class loads.
        LicenseChecker.logger = new Logger();
        licensePackages = new String[]{"com.Dorvadex.ZoomFI.License"};
        LicenseChecker.providerAuthority = "com.Dorvadex.ZoomFI";
        LicenseChecker.validationFailResult = "LICENSE_VALIDATION_FAIL";
    }
}
