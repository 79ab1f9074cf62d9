/*
 * Static helpers shared by the settings screen and the hooks. They recursively enable or disable a
 * view tree, build dialogs, fire share, mail, link and store intents, and write a text file. Each
 * intent helper starts its activity at once on the given context.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppUtils {

    /**
     * Enables or disables the view and every view below it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        // The parent is set before its children, and the recursion reaches every descendant at any
        // depth.
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void shareLink(Context context, String url, String chooserTitle, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Message and link are joined by one space: text "See" with url "u" becomes "See u".
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // The chooser makes the user pick the target app each time, instead of using a default.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void shareFile(Context context, Uri fileUri, String mimeType, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void sendFeedbackEmail(Context context, String subject) {
        // An empty mailto: URI limits matches to email apps and leaves the recipient for the user
        // to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    /**
     * Runs from the hooked app's process too, so the link opens in a new task.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context without this flag can throw, so the
        // flag lets callers pass any context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the store page of the companion app, where the full version is had.
     */
    public static void openStorePage(Context context) {
        // The store link uses LicenseChecker.providerAuthority as the package id, so that value
        // has to match the companion app's package name.
        openUrl(context, "market://details?id=" + LicenseChecker.providerAuthority);
    }

    public static File getStorageDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Zoom For Instagram");
    }

    public static void writeLogFile(String path, String text) throws IOException {
        File file = new File(path);
        // The path must name a folder, because getParentFile is dereferenced; mkdirs creates any
        // missing folders and does nothing when they already exist.
        file.getParentFile().mkdirs();

        // FileWriter replaces any existing file and uses the default charset; the finally block
        // closes it even when write throws.
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
