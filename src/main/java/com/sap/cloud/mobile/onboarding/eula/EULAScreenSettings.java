/*
 * Carries the EULA screen's title, confirm and reject labels and content URL, and round-trips them
 * through Intent extras. saveToIntent writes each non-null value under its key, and the Intent
 * constructor reads them back. The URL defaults to a packaged raw resource whenever no URL extra
 * is present.
 */
package com.sap.cloud.mobile.onboarding.eula;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Settings object to configure the EULA screen.
 */
@Deprecated
public class EULAScreenSettings extends Settings {
    /**
     * Extra names shared by saveToIntent and the Intent constructor; both sides must use the same
     * key or the value is lost in transit.
     */
    static final String KEY_EULA_TITLE = "KEY_EULA_TITLE";
    static final String KEY_EULA_BUTTON_CONFIRM = "KEY_EULA_BUTTON_CONFIRM";
    static final String KEY_EULA_BUTTON_REJECT = "KEY_EULA_BUTTON_REJECT";
    static final String KEY_EULA_URL = "KEY_EULA_URL";
    private String eulaTitle, eulaButtonConfirm, eulaButtonReject;

    /**
     * Default content, a file URL inside the app's raw resources; it is kept whenever no URL is
     * supplied.
     */
    private String eulaUrl = "file:///android_res/raw/eula.html";

    public EULAScreenSettings() {

    }

    /**
     * Missing text extras leave the fields null, so the presenter keeps the layout defaults. A
     * missing URL extra keeps the default path.
     */
    public EULAScreenSettings(Intent intent) {
        this.eulaTitle = intent.getStringExtra(KEY_EULA_TITLE);
        this.eulaButtonConfirm = intent.getStringExtra(KEY_EULA_BUTTON_CONFIRM);
        this.eulaButtonReject = intent.getStringExtra(KEY_EULA_BUTTON_REJECT);
        String url = intent.getStringExtra(KEY_EULA_URL);
        if( url != null ){
            this.eulaUrl = url;
        }
    }

    public String getEULATitle() {
        return eulaTitle;
    }
    public void setEULATitle(String value) {
        this.eulaTitle = value;
    }

    public String getEULAButtonConfirm(){
        return this.eulaButtonConfirm;
    }
    public void setEULAButtonConfirm(String value){
        this.eulaButtonConfirm = value;
    }

    public String getEULAButtonReject(){
        return this.eulaButtonReject;
    }
    public void setEULAButtonReject(String value){
        this.eulaButtonReject = value;
    }

    public String getEULAUrl(){
        return this.eulaUrl;
    }
    /**
     * Passing null causes saveToIntent to omit the key, so an activity built from that intent
     * falls back to the default path: setEULAUrl(null), then saveToIntent, then new
     * EULAScreenSettings(intent) gives the raw resource URL.
     */
    public void setEULAUrl(String url){
        this.eulaUrl = url;
    }

    /**
     * Only non-null values are written, and extras that already exist under these keys are not
     * removed.
     */
    @Override
    public void saveToIntent(Intent intent) {
        if (eulaTitle != null) {
            intent.putExtra(KEY_EULA_TITLE, eulaTitle);
        }
        if (eulaButtonConfirm != null) {
            intent.putExtra(KEY_EULA_BUTTON_CONFIRM, eulaButtonConfirm);
        }
        if (eulaButtonReject != null) {
            intent.putExtra(KEY_EULA_BUTTON_REJECT, eulaButtonReject);
        }
        if (eulaUrl != null) {
            intent.putExtra(KEY_EULA_URL, eulaUrl);
        }
    }

}
