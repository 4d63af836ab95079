package com.sap.btp.mobile;

public final class R {
  private R() {}
}
