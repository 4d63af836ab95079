package com.sap.cloud.mobile.fiori.qrcode;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.sap.cloud.mobile.fiori.R;

/**
 * <p>
 * QRCodeReaderDialogFragment is a dialog with the QR Code reader screen.
 * It returns the QRCode string value as fragment result.
 * </p>
 *
 * <pre>
 * <code>
 * //show QR code dialog fragment in your caller fragment/activity:
 * QRCodeReaderDialogFragment qrCodeDialog = QRCodeReaderDialogFragment.newInstance(QRCodeConfig.Builder.create().build());
 * qrCodeDialog.show(getChildFragmentManager(), QRCodeReaderDialogFragment.TAG);
 *
 * //set fragment result listener to get the notification with QR code value after user scans the code:
 * FragmentManager fragmentManager = getChildFragmentManager();
 * fragmentManager.setFragmentResultListener(QRCodeReaderDialogFragment.BARCODE_REQUEST_KEY, this, (requestKey, result) -> {
 *     String qrCodeValue = result.getString(QRCodeReaderDialogFragment.BARCODE_RESULT_KEY);
 * });
 * </code>
 * </pre>
 *
 *
 */
public class QRCodeReaderDialogFragment extends DialogFragment {
    private static final String ARG_CONFIG = "ARG_CONFIG";

    /**
     * The tag to be used in FragmentManager.findFragmentByTag() to lookup the fragment
     */
    public static String TAG = "QRCodeReaderDialogFragment";

    /**
     * The request key to get the fragment result of scanned QR code
     */
    public static String BARCODE_REQUEST_KEY = "BARCODE_REQUEST_KEY";

    /**
     * The key in fragment result bundle to access the QR Code value
     */
    public static String BARCODE_RESULT_KEY = "BARCODE_RESULT_KEY";

    private QRCodeConfig mQrCodeConfig;
    private QRCodeReaderScreen mQrCodeReaderScreen;

    /**
     * Use this factory method to create a QRCodeReaderDialogFragment instance.
     * @param qrCodeConfig QR code config object
     * @return A new instance of QRCodeReaderDialogFragment
     */
    public static QRCodeReaderDialogFragment newInstance(QRCodeConfig qrCodeConfig) {
        QRCodeReaderDialogFragment fragment = new QRCodeReaderDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIG, qrCodeConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created. A later call has no
        // effect on the dialog window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        Bundle args = getArguments();
        if (args != null) {
            // If no arguments were set, the config stays null and is still passed to the screen in
            // onViewCreated.
            mQrCodeConfig = (QRCodeConfig)args.getSerializable(ARG_CONFIG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_code_reader_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQrCodeReaderScreen = view.findViewById(R.id.qr_code_reader);
        // This runs after onCreate, so mQrCodeConfig has already been restored from the arguments.
        mQrCodeReaderScreen.setQRConfig(mQrCodeConfig);
        mQrCodeReaderScreen.setBarCodeListener(this, result -> {
            // Empty or null scan results are ignored, and the reader stays open.
            if (!TextUtils.isEmpty(result)) {
                Bundle fragmentResult = new Bundle();
                fragmentResult.putString(BARCODE_RESULT_KEY, result);
                // The result goes to the parent FragmentManager, so the caller must register its
                // listener there under BARCODE_REQUEST_KEY.
                getParentFragmentManager().setFragmentResult(BARCODE_REQUEST_KEY, fragmentResult);
                closeQRCodeReader();
            }
        });

        mQrCodeReaderScreen.setCloseReaderButtonOnClickListener(v -> closeQRCodeReader());
    }

    @Override
    public void onStart() {
        // The layout is set in onStart because the dialog window exists by then. Setting it
        // earlier would be overridden by the default wrap-content size.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The reader is stopped before the dialog is dismissed. Both the scan-result path and the
     * close button go through this method.
     */
    private void closeQRCodeReader() {
        mQrCodeReaderScreen.stop();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
