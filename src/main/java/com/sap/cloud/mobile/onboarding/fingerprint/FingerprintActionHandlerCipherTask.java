/*
 * Fetches a cipher from the FingerprintActionHandler for the fragment, stores it on the
 * FingerprintFragment, then reports to the presenter of the hosting FingerprintActivity. A
 * FingerprintException thrown in execute is kept and makes after call afterGetCipherFailed instead
 * of afterGetCipherDone.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

@Deprecated
public class FingerprintActionHandlerCipherTask extends AbstractActionHandlerTask {

    FingerprintException exception;

    public FingerprintActionHandlerCipherTask(FingerprintFragment fingerprintFragment) {
        super(fingerprintFragment);
    }

    @Override
    public void execute() throws InterruptedException {
        try {
            ((FingerprintFragment)(fragment)).setCipher(((FingerprintActionHandler)(actionHandler)).getCipher(fragment));
        } catch (FingerprintException e) {
            exception = e;
        }
    }

    @Override
    public void after() {
        // The casts fail unless the fragment is attached to a FingerprintActivity whose presenter
        // is a FingerprintPresenter.
        if ( exception == null) {
            ((FingerprintPresenter)((FingerprintActivity)(fragment.getActivity())).presenter)
                    .afterGetCipherDone(cancelled);
        } else {
            ((FingerprintPresenter)((FingerprintActivity)(fragment.getActivity())).presenter)
                    .afterGetCipherFailed(exception);
        }
    }
}
