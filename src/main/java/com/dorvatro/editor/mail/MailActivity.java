package com.dorvatro.editor.mail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatro.editor.ads.AdsWindowActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activity which adds mail dialog managing
 */
public abstract class MailActivity extends AdsWindowActivity {

    /*-------- constants --------*/	

    /**
     * id of the standard email dialog
     */
    public static final int MAIL_DIALOG_ID = 1723948105;
    /**
     * default title of email dialog
     */
    public static final String MAIL_DIALOG_DEFAULT_TITLE = "Newsletter";
    /**
     * default message of email dialog
     */
    public static final String MAIL_DIALOG_DEFAULT_MESSAGE = "If you want to receive information about our applications, please provide your email address.";
    /**
     * default name of the button which subscribes the entered address
     */
    public static final String MAIL_DIALOG_DEFAULT_POSITIVE_BUTTON = "Subscribe";
    /**
     * default name of the button which hides the dialog without any action
     * performed
     */
    public static final String MAIL_DIALOG_DEFAULT_NEUTRAL_BUTTON = "Later";
    /**
     * default name of the cancel button which sets mail dialog hide flag
     */
    public static final String MAIL_DIALOG_DEFAULT_NEGATIVE_BUTTON = "No, thanks";
    /**
     * default message displayed when address is invalid
     */
    public static final String MAIL_DIALOG_INVALID_ADDRESS = "Email address seems to be invalid.";
    /**
     * default message displayed when network error occurs during subscribing
     */
    public static final String MAIL_DIALOG_NETWORK_ERROR = "Network error while subscribing to newsletter. Check your Internet connection and try again.";
    /**
     * default message displayed when address was correctly posted to the server
     */
    public static final String MAIL_DIALOG_SUCCESS = "Subscription has been successfully completed.";
    /**
     * name of the shared preferences holding the flag which indicates if
     * the mail dialog is hidden
     */
    private static final String MAIL_PREFERENCES = "mail_preferences";
    /**
     * key for the flag in the shared preferences
     */
    private static final String MAIL_HIDE_KEY = "mail_dialog_hide";

    /*-------- variables --------*/
    /**
     * title of the email dialog
     */
    private String title = MAIL_DIALOG_DEFAULT_TITLE;
    /**
     * message of the email dialog
     */
    private String message = MAIL_DIALOG_DEFAULT_MESSAGE;
    /**
     * name of the button which subscribes the entered address
     */
    private String positiveButtonText = MAIL_DIALOG_DEFAULT_POSITIVE_BUTTON;
    /**
     * name of the button which hides the dialog
     */
    private String neutralButtonText = MAIL_DIALOG_DEFAULT_NEUTRAL_BUTTON;
    /**
     * name of the cancel button for mail dialog
     */
    private String negativeButtonText = MAIL_DIALOG_DEFAULT_NEGATIVE_BUTTON;
    /**
     * message displayed when address is not correct
     */
    String invalidAddressText = MAIL_DIALOG_INVALID_ADDRESS;
    /**
     * message displayed when network error occurs during subscribing
     */
    private String networkErrorText = MAIL_DIALOG_NETWORK_ERROR;
    /**
     * message displayed when address was correctly posted to the server
     */
    String successText = MAIL_DIALOG_SUCCESS;
    /**
     * EditText where user can insert his eMail address
     */
    EditText mailEditText;

    /**
     * Mail dialog
     */
    AlertDialog mailDialog;


    /**
     * Creates dialogs - for email needs to be prepared dynamically because
     * it's a specific case
     *
     * @param dialogID an int value ID of the dialog window
     * @return created dialog
     */
    protected Dialog onCreateDialog(int dialogID, Bundle savedInstanceState) {
        Dialog dialog = null;

        switch (dialogID) {
            case MAIL_DIALOG_ID:
                // The EditText is created fresh each time the dialog is built, and the
                // mailEditText field is updated to match.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                mailEditText = new EditText(this);
                builder.setView(mailEditText);
                mailDialog = builder.
                        setTitle(title).
                        setMessage(message).
                        setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setMailDialogHideFlag();
                            }
                        }).
                        setNeutralButton(neutralButtonText, null).
                        setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
                dialog = mailDialog;
                break;

            default:
                dialog = super.onCreateDialog(dialogID, savedInstanceState);
                break;
        }
        return dialog;
    }

    /**
     * Prepares created dialogs for showing
     *
     * @param id an int value ID of the dialog window
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Reapplies the texts because showMailDialog may change them after the dialog was first
        // created.
        switch (id) {
            case MAIL_DIALOG_ID:
                mailDialog.setTitle(title);
                mailDialog.setMessage(message);
                mailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(positiveButtonText);
                mailDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(neutralButtonText);
                mailDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(negativeButtonText);
                // The button exists once the dialog is created, here as when it is restored with a
                // recreated activity. This listener replaces the dialog's default one, so the
                // dialog is only closed by the explicit dismiss below.
                mailDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!isOnline()) {
                                    onNetworkError();
                                } else {
                                    // The Editable is read on the background thread after the dialog
                                    // closes.
                                    final Editable text = mailEditText.getText();
                                    if (isMailAddressCorrect(text)) {
                                        // The network request runs off the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The hide flag is set only after a successful send; a
                                                // failure lets the dialog appear again later.
                                                boolean sent = sendMailAddress(text.toString().trim());
                                                if (sent) {
                                                    setMailDialogHideFlag();
                                                    showToast(successText);
                                                }
                                            }
                                        }).start();
                                        // The dialog closes at once, without waiting for the send to
                                        // finish.
                                        mailDialog.dismiss();
                                    } else {
                                        showToast(invalidAddressText);
                                    }
                                }
                            }//end of onClick definition
                        });//end of new View.OnClickListener(){..}.setOnClickListener
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Shows the toast with the message text on the UI thread
     *
     * @param message text of the message which is displayed (as a toast)
     */
    private void showToast(final String message) {
        // Posted to the UI thread because sendMailAddress reports errors from a background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast
                        .makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Checks if the mail address is correct.
     *
     * @param mail mail address to be checked
     * @return true if mail address is correct, false otherwise
     */
    final boolean isMailAddressCorrect(Editable mail) {
        // Only a rough check: after trimming, the text must contain "@" and no whitespace. For
        // example, "a@b" passes, and "a b@c" fails.
        boolean result = false;
        if (mail != null) {
            String mailString = mail.toString().trim();
            if (mailString.contains("@") && !java.util.regex.Pattern.compile("\\s").matcher(mailString).find()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends to the provided server the mail address.
     *
     * @param mail mail address to be send
     * @return true if no exception during sending occurs, false otherwise
     */
    final boolean sendMailAddress(String mail) {
        // Returns false and shows the network error toast on any exception.
        try {
            String hash = getHash(mail);

            // A null hash skips the request but still returns true.
            if (hash != null) {
                // The address is URL-encoded; the hash is hex and the language is a locale code,
                // so they are passed without encoding.
                String urlString = String.format("http://newsletter.example/emails/index.php?n=%s&k=%s&h=%s&j=%s",
                        getAppName(),
                        URLEncoder.encode(mail, "UTF-8"),
                        hash,
                        getLanguageForNewsletter());
                Log.d("test", "urlString=" + urlString);

                URL url = new URL(urlString);
                URLConnection ucon = url.openConnection();

                // Connect and read are each limited to 9 seconds.
                ucon.setConnectTimeout(9000);
                ucon.setReadTimeout(9000);

                ucon.connect();
                InputStream is = ucon.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // The response is read to completion, but its content does not affect the result.
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
                sb.toString();
            }
            return true;

        } catch (Exception e) {
            Log.e("MailActivity", "Exception while sending email address: " + e);
            onNetworkError();
            return false;
        }
    }

    /**
     * Gets app name based on package name (every package should have different
     * name)
     *
     * @return the application package name string
     */
    private String getAppName() {
        return getPackageName();
    }

    /**
     * Gets hash basing on provided email address.
     *
     * @param mail email address
     * @return the MD5 hash for the email or null if problem occurred
     */
    private String getHash(String mail) {
        // Returns null only when MD5 is not available.
        String result = null;
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return result;
        }
        String secretKey = "YOUR_SECRET_KEY";
        String salt = "YOUR_SALT";
        // The digest is taken over the secret key, then the address, then the salt. getBytes uses
        // the platform default charset.
        m.update((secretKey + mail + salt).getBytes());
        byte[] digest = m.digest();
        // A signum of 1 keeps the digest positive, so it formats as unsigned hex.
        BigInteger bigInt = new BigInteger(1, digest);
        // The width is twice the digest length, so the hex has leading zeros. A 16-byte MD5 gives
        // 32 hex digits.
        result = String.format("%0" + (digest.length << 1) + "x", bigInt);
        return result;
    }

    /**
     * Gets language for newsletter messages. Returns language of the mobile device as a standard. Can be overriden if needed.
     *
     * @return language for newsletter messages
     */
    protected String getLanguageForNewsletter() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * This method is invoked when network error occurred during managing
     * eMail window of application
     */
    final void onNetworkError() {
        // show toast with information about network error
        showToast(networkErrorText);
    }

    /**
     * Checks if device is online.
     *
     * @return true if device is connected or connecting to a network
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Checks if mail dialog "hide" flag is set.
     */
    public boolean isMailDialogHideFlagSet() {
        SharedPreferences pref =
                getSharedPreferences(MAIL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(MAIL_HIDE_KEY, false);
    }

    /**
     * Sets mail dialog "hide" flag.
     */
    final void setMailDialogHideFlag() {
        SharedPreferences pref =
                getSharedPreferences(MAIL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(MAIL_HIDE_KEY, true);
        // commit writes the flag synchronously before returning.
        editor.commit();
    }

    /**
     * Shows dialog which provides an interface for subscribing to the newsletter
     *
     * @param title                title of the newsletter dialog
     * @param message              message of the newsletter dialog
     * @param positiveButtonText   text for the positive dialog button
     * @param neutralButtonText    text ofr the neutral dialog button
     * @param negativeButtonText   text for the negative dialog button
     * @param invalidAddressText   text displayed when invalid address detected
     * @param networkErrorText     text displayed when network problem occurred during subscription
     * @param successSubscribeText text displayed if subscribption was successfull
     */
    public void showMailDialog(String title, String message, String positiveButtonText, String neutralButtonText,
                               String negativeButtonText, String invalidAddressText, String networkErrorText, String successSubscribeText) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.neutralButtonText = neutralButtonText;
        this.negativeButtonText = negativeButtonText;
        this.invalidAddressText = invalidAddressText;
        this.networkErrorText = networkErrorText;
        this.successText = successSubscribeText;
        showDialog(MAIL_DIALOG_ID);
    }

    /**
     * Shows email dialog with the default texts.
     */
    public void showMailDialog() {
        showMailDialog(
                MAIL_DIALOG_DEFAULT_TITLE,
                MAIL_DIALOG_DEFAULT_MESSAGE,
                MAIL_DIALOG_DEFAULT_POSITIVE_BUTTON,
                MAIL_DIALOG_DEFAULT_NEUTRAL_BUTTON,
                MAIL_DIALOG_DEFAULT_NEGATIVE_BUTTON,
                MAIL_DIALOG_INVALID_ADDRESS,
                MAIL_DIALOG_NETWORK_ERROR,
                MAIL_DIALOG_SUCCESS);
    }

    /**
     * Checks if "hide" mail dialog flag is set. If not, shows dialog which provides an interface for subscribing to the newsletter
     *
     * @param title                title of the newsletter dialog
     * @param message              message of the newsletter dialog
     * @param positiveButtonText   text for the positive dialog button
     * @param neutralButtonText    text ofr the neutral dialog button
     * @param negativeButtonText   text for the negative dialog button
     * @param invalidAddressText   text displayed when invalid address detected
     * @param networkErrorText     text displayed when network problem occurred during subscription
     * @param successSubscribeText text displayed if subscription was successful
     */
    public boolean showMailDialogIfNotHidden(String title, String message, String positiveButtonText, String neutralButtonText,
                                             String negativeButtonText, String invalidAddressText, String networkErrorText, String successSubscribeText) {
        // Once the user declines or subscribes successfully, the dialog is no longer shown.
        if (!isMailDialogHideFlagSet()) {
            showMailDialog(title, message, positiveButtonText, neutralButtonText, negativeButtonText, invalidAddressText,
                    networkErrorText, successSubscribeText);
            return true;
        }
        return false;
    }

    /**
     * Checks if "hide" mail dialog flag is set. If not, shows dialog which provides an interface for subscribing to the newsletter
     *
     * @return true if dialog was shown, false if dialog hiding flag is set
     */
    public boolean showMailDialogIfNotHidden() {
        return showMailDialogIfNotHidden(
                MAIL_DIALOG_DEFAULT_TITLE,
                MAIL_DIALOG_DEFAULT_MESSAGE,
                MAIL_DIALOG_DEFAULT_POSITIVE_BUTTON,
                MAIL_DIALOG_DEFAULT_NEUTRAL_BUTTON,
                MAIL_DIALOG_DEFAULT_NEGATIVE_BUTTON,
                MAIL_DIALOG_INVALID_ADDRESS,
                MAIL_DIALOG_NETWORK_ERROR,
                MAIL_DIALOG_SUCCESS);
    }
}
