/*
 * Dialog-styled activity that shows one of three messages, chosen by the ExtraAction extra sent
 * from IgBroadcastsReceiver. That action, compared case-insensitively, selects the HTML message
 * text, the OK button's label and listener, and the SettingsStore seen flag that applySetting
 * writes. onCreate reads the action before filling any view, because buildMessage, getButtonAction
 * and configureButtons all branch on it. An action outside the three leaves the buttons at their
 * layout defaults and makes applySetting write nothing.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class MessageDialogActivity extends Activity {

    private String action;
    private SettingsStore settings;
    private Button okButton;
    private Button cancelButton;

    private void configureButtons(){
        if (action.equalsIgnoreCase("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION")){
            // The introduction is informational, so only OK remains, and it dismisses the dialog.
            cancelButton.setVisibility(View.GONE);
            okButton.setOnClickListener(new DismissDialogClickListener(this));
        } else if (action.equalsIgnoreCase("IG_ZOOM_TRIAL_EXPIRED_ACTION")){
            // For the trial-expired and license-invalid messages, OK is relabeled and rewired
            // while Cancel stays visible with its close listener from onCreate.
            okButton.setText(getString(R.string.get_license));
            okButton.setOnClickListener(new ApplyAndCloseClickListener(this));
        } else if (action.equalsIgnoreCase("IG_LICENSE_NOT_VALID_ACTION")){
            okButton.setText(getString(R.string.open_settings));
            okButton.setOnClickListener(new SettingsClickListener(this));
        }
    }

    /**
     * Writes checked into the seen flag that belongs to the current action. IgBroadcastsReceiver
     * tests that same flag before opening this dialog, so a true value stops the message from
     * being shown again; unknown actions write nothing.
     */
    final void applySetting(boolean checked){
        if (action.equalsIgnoreCase("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION")){
            settings.setInlineZoomFeatureIntroduced(checked);
        } else if (action.equalsIgnoreCase("IG_ZOOM_TRIAL_EXPIRED_ACTION")){
            settings.setInlineZoomFeatureTrialExpiredShown(checked);
        } else if (action.equalsIgnoreCase("IG_LICENSE_NOT_VALID_ACTION")){
            settings.setLicenseNotValidShown(checked);
        }
    }

    private String buildMessage(){
        // Builds HTML; the anchor tags in the introduction become tappable because onCreate sets
        // LinkMovementMethod on the text view.
        String message = null;

        if (action.equalsIgnoreCase("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION")){
            message = "<b>Zoom For Instagram</b><br /><br />" +
                    "New cool PRO feature added - <b>Zoom photos directly in Instagram</b>." +
                    "<br /><br />Double-tap or pinch photos in Instagram to see inline zoom in action.<br /><br />";
            message += "Read more about this feature on <a href=http://forum.xda-developers.com/xposed/modules/mod-zoom-instagram-t3125739>XDA</a> " +
                    "or watch it on <a href=https://youtu.be/cd-rzHrptEU>YouTube</a>";
        } else if (action.equalsIgnoreCase("IG_ZOOM_TRIAL_EXPIRED_ACTION")){
            message = "<b>Zoom For Instagram</b><br /><br />Trial expired, direct zoom is disabled";
        } else if (action.equalsIgnoreCase("IG_LICENSE_NOT_VALID_ACTION")){
            message = "<b>Zoom For Instagram</b><br /><br />License is not valid, direct zoom is disabled";
        }

        return message;
    }

    private String getButtonAction(){
        if (action.equalsIgnoreCase("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION")){
            return null;
        } else if (action.equalsIgnoreCase("IG_ZOOM_TRIAL_EXPIRED_ACTION")){
            return null;
        } else if (action.equalsIgnoreCase("IG_LICENSE_NOT_VALID_ACTION")){
            return null;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_with_hyperlink_and_checkbox);

        settings = SettingsStore.forContext(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, action stays null.
            action = extras.getString("ExtraAction");
        }

        TextView messageTextView = (TextView) findViewById(android.R.id.text1);
        messageTextView.setText(Html.fromHtml(buildMessage()));
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button actionButton = (Button) findViewById(android.R.id.button1);
        String buttonAction = getButtonAction();
        // The extra action button appears only when getButtonAction returns a non-null value.
        actionButton.setVisibility(buttonAction == null ? View.GONE : View.VISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionButton.setAllCaps(false);
        }
        actionButton.setOnClickListener(new ActionButtonListener(this, buttonAction));

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setText(getString(R.string.dont_show_again));
        // Starts unchecked every time the dialog opens, whatever the stored flag currently is.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new ToggleCheckListener(this));

        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        // Cancel gets its close listener here for every action; configureButtons may hide it
        // afterwards.
        cancelButton.setOnClickListener(new CloseDialogClickListener(this));

        // Runs last because it needs action, okButton and cancelButton to be assigned already.
        configureButtons();
    }
}
