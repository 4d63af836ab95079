package android.net;

/** The framework's Uri, a Parcelable, declared for the AIDL interfaces that pass it. */
parcelable Uri;
