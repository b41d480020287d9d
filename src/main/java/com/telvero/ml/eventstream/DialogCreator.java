/*
 * Shows a modal alert with only an OK button, a message in a chosen colour, and an option to close
 * the calling activity when OK is tapped. The dialog is built, shown and only then restyled, and
 * whatever was created is handed back even if the styling throws.
 */
package com.telvero.ml.eventstream;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.comviva.palmleaf.R;

public class DialogCreator {

    /**
     * Returns the shown dialog, or null when building or creating it throws. Any failure after
     * create() still returns the dialog, because the return in the finally block wins over the
     * catch.
     */
    public static AlertDialog showAlertDialog(final Context context, String message, int color, final boolean finish) {

        Log.d("#######", "###### dialog shown #########");

        AlertDialog alertDialog = null;

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            // set dialog message
            alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    try {


                        dialog.dismiss();
                        // Closing the caller needs context to be an Activity; any other context
                        // throws here, and the catch only logs it after the dialog is already
                        // dismissed.
                        if (finish) {

                            ((Activity) context).finish();


                        }
                    } catch (Exception e) {

                        Log.d("DialogCreator", ""+e);

                    }
                }
            }).setInverseBackgroundForced(true);

            // create alert dialog
            alertDialog = alertDialogBuilder.create();


            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            // The message view and the button exist only once show() has run, so this styling must
            // stay after it.
            TextView alertText = (TextView) alertDialog.findViewById(android.R.id.message);
            alertText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            alertText.setTextColor(color);

            Button pb = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            pb.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            pb.setTypeface(null, Typeface.BOLD);

            return alertDialog;
        } catch (Exception e) {

            Log.d("DialogCreator", ""+e);

        } finally {

            return alertDialog;
        }

    }
}
