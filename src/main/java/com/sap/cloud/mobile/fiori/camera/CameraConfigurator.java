package com.sap.cloud.mobile.fiori.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Use CameraConfigurator to control the behavior of camera. Most of configurators are created to
 * enable different features.
 */
public abstract class CameraConfigurator {

  /**
   * Tells the camera to open or not. If any of the configurator returned true, the camera will be
   * opened.
   *
   * @param characteristics The captured {@link CameraCharacteristics}
   * @return boolean denoting whether if the camera is accepted.
   */
  public abstract boolean shouldOpenCamera(final CameraCharacteristics characteristics);

  /**
   * Gets a list of surfaces that the camera will write the image data to. These surfaces
   * are used to create the preview session. Usually this is only the surface for preview view.
   * However, there are multiple previews in some cases, so it could be required to override this function.
   *
   * @return              A list of {@link Surface}
   */
  protected List<Surface> getTargetSurfaces() {
    // The base class returns a fresh empty list, so a subclass that needs preview output has to
    // override this and supply its own surfaces.
    return new ArrayList<>();
  }

  /**
   * Configures the given {@link CaptureRequest.Builder} with necessary parameters.
   * For example, if we want to disable the flash mode, it can be called
   * builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
   *
   * @param builder The captured {@link CaptureRequest.Builder}
   */
  protected void configureCaptureRequest(final CaptureRequest.Builder builder) {
    // The default turns the flash off for every request; an override that skips super keeps
    // whatever flash mode the builder already had.
    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
  }
}
