/*
 * Prompts for a username and password when a page requests HTTP authentication for a host and
 * realm, and passes the entries back to the hosting activity. The constructor builds the alert
 * dialog at once, and show displays it and focuses the username field. Confirming reports the
 * host, realm, both entries and the url to the activity as a CredentialsListener. The cancel
 * button and a back-press cancel both call onCancel2 when the activity also implements
 * CancelCallback.
 */
package com.telvero.ml.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.comviva.palmleaf.R;

public class HttpAuthDialog {
    private final Activity activity;
    private CredentialsListener credentialsListener;
    private CancelCallback cancelCallback;
    private AlertDialog alertDialog;
    private TextView usernameEdit,passwordEdit;
    private final String host;
    private final String realm;
    private final String url;

    public HttpAuthDialog(Activity activity, String host, String realm, String url) {
        this.activity = activity;
        this.host = host;
        this.realm = realm;
        this.url = url;
        // The activity must implement CredentialsListener, or the cast throws. CancelCallback is
        // optional and stays null when not implemented.
        this.credentialsListener = (CredentialsListener) activity;
        if (activity instanceof CancelCallback) this.cancelCallback = (CancelCallback) activity;
        // Built here so that the view fields and alertDialog exist before show or the editor
        // action listener use them.
        buildDialog();
    }

    private String getUsername() {
        return (usernameEdit.getText().toString());
    }

    private String getPassword() {
        return (passwordEdit.getText().toString());
    }

    private void buildDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.http_authentication, null);
        usernameEdit = (TextView) view.findViewById(R.id.username_edit);
        passwordEdit = (TextView) view.findViewById(R.id.password_edit);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Pressing the keyboard's done key on the password field acts like tapping the
                // confirm button, so the credentials are sent the same way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        String title = activity.getText(R.string.sign_in_to).toString();
        // Each "%s1" in the resource text becomes the host and each "%s2" becomes the realm.
        title = title.replace("%s1", host).replace("%s2", realm);
        alertDialog = new AlertDialog.Builder(activity).setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon).setView(view)
                .setPositiveButton(R.string.action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (credentialsListener != null) credentialsListener.onCredentials(host, realm, getUsername(), getPassword(),url);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (cancelCallback != null) cancelCallback.onCancel2();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (cancelCallback != null) cancelCallback.onCancel2();
                    }
                }).create();
        // Asks for the keyboard to open with the dialog so the user can type right away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void show() {
        alertDialog.show();
        // Focus is requested after show so the username field takes the input from the visible
        // keyboard.
        usernameEdit.requestFocus();
    }

    public boolean isDialogShowing(){
        if (alertDialog!=null){
            return alertDialog.isShowing();
        }
        // With no dialog built it reports true, so callers treat that case as showing.
        return true;
    }

    public void dismissDialog(){
        if (alertDialog!=null){
            alertDialog.dismiss();
        }
    }

    public interface CredentialsListener {
        void onCredentials(String host, String realm, String username, String password, String url);

    }

    public interface CancelCallback {
        void onCancel2();
    }

}
