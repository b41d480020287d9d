/*
 * Relays each result sent to this ResultReceiver to a listener that is set after construction.
 * Results that arrive while no listener is set are dropped. The Handler given to the constructor
 * decides which thread onReceiveResult runs on.
 */
package com.telvero.ml.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultRelay extends ResultReceiver {
    private ResultListener listener;

    public ResultRelay(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onResult(int resultCode, Bundle resultData);
    }
}
