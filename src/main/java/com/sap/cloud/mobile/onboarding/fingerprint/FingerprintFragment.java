package com.sap.cloud.mobile.onboarding.fingerprint;

import android.os.Bundle;
import android.util.Log;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import javax.crypto.Cipher;

/** Retain fragment for FingerprintActivity to check the correctness of fingerprint */
@Deprecated
public class FingerprintFragment extends ActionHandlerTaskFragment {
    private static final String TAG = "FingerprintFragment";

    private Cipher cipher;
    /**
     * Retained across activity recreation and holds the cipher between FingerprintActivity
     * instances.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
    }
    @Override public void onPause(){
        super.onPause();
    }
    @Override public void onDestroy(){
        super.onDestroy();
    }

    /**
     * May return null until setCipher is called; FingerprintActivity then authenticates without a
     * crypto object.
     */
    Cipher getCipher(){return cipher;};

    /*
        Sets the cipher that FingerprintActivity wraps into the crypto objects used for authentication.
    */
    public void setCipher(Cipher cipher){this.cipher = cipher;}
}
