/*
 * Receives SMS Retriever broadcasts. When the status code is 0, meaning success, it takes
 * characters 4 through 9 of the message as the one-time code and hands it to
 * EmailOTPActivity.currentInstance if that is set. Letters in the code produce a toast instead,
 * and an empty message produces a generic error toast.
 */
package com.telvero.ml.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.common.api.Status;
import com.telvero.ml.activities.EmailOTPActivity;
import com.telvero.ml.listeners.StringResultListener;

public class OtpReciever extends BroadcastReceiver {
    private String otp;
    private StringResultListener otpListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            otpListener= EmailOTPActivity.currentInstance;
            Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            if(smsRetrieverStatus.getStatusCode()==0){
                String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (message != null && !message.equals( "" )){
                    // The end index is exclusive, so "<#> 123456 is your code" yields "123456".
                    // The code must sit right after a four-character prefix.
                    otp = message.substring( 4,10 );
                    if(otpListener != null){
                        // Only ASCII letters cause rejection. Without a registered listener, a
                        // valid code is dropped silently.
                        if(!otp.matches( ".*[a-zA-Z]+.*" ) && otp.length() == 6){
                            otpListener.onResult( otp );
                        }else{
                            Toast.makeText(context,"Non - numeric Content in OTP",Toast.LENGTH_SHORT ).show();
                        }
                    }
                }
                else {
                    Toast.makeText( context,context.getString( R.string.something_wrong_msg ),Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }
}
