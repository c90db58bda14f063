package com.lwansbrough.RCTCamera;

/**
 * Stand-in for the camera package's view (a device): the flag the app reads says whether the
 * camera could be opened; no camera view runs here, so nothing has failed to open it.
 */
public class RCTCameraView {
    public static boolean isCanOpenCamera = true;
}
