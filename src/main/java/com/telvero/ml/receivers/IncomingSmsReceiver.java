/*
 * Handles SMS_RECEIVED broadcasts by picking the body of any PDU whose sender address contains
 * "PMLEAF" and passing its first six characters to the listener published as
 * EmailOTPActivity.currentInstance. The code is delivered only when those characters contain no
 * letters; otherwise a toast is shown. A toast also appears when no matching body was found, and
 * any exception during parsing is logged.
 */
package com.telvero.ml.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.EmailOTPActivity;
import com.telvero.ml.listeners.StringResultListener;

public class IncomingSmsReceiver extends BroadcastReceiver {

    private StringResultListener otpListener;
    private String otp;
    private SmsMessage[] pdus;
    private String originatingAddress;
    private String messageBody;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
            Bundle bundle = intent.getExtras();
            otpListener= EmailOTPActivity.currentInstance;
            if (bundle != null) {
                try {
                    Object[] pdusObj = (Object[]) bundle.get("pdus");
                    pdus = new SmsMessage[pdusObj.length];
                    for(int i=0; i<pdus.length; i++){
                        pdus[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
                        originatingAddress = pdus[i].getOriginatingAddress();
                        // A later matching PDU overwrites the body taken from an earlier one, so
                        // for a multipart message only the last matching part is kept.
                        if(originatingAddress.contains( "PMLEAF" )){
                            messageBody = pdus[i].getMessageBody();
                        }
                    }
                    if(messageBody != null && !messageBody.equals( "" )){
                        // A body shorter than six characters makes substring throw, and the catch
                        // below logs it.
                        otp = messageBody.substring( 0,6 );
                        if(otpListener != null){
                            // Only ASCII letters cause rejection. When no listener is registered,
                            // a found code is silently ignored.
                            if(!otp.matches( ".*[a-zA-Z]+.*" ) && otp.length() == 6){
                                otpListener.onResult( otp );
                            }else{
                                Toast.makeText(context,"Non - numeric Content in OTP",Toast.LENGTH_SHORT ).show();
                            }
                        }
                    }
                    else{
                        Toast.makeText( context,context.getString( R.string.something_wrong_msg ),Toast.LENGTH_SHORT ).show();
                    }
                }
                catch (Exception e) {
                    Log.e("SmsReceiver", "Exception smsReceiver" +e);

                }
            }
        }
    }
}
