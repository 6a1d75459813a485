package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.Enums;

/**
 * Carries the camera hash and direction of one PTZ command, so the model can tell which request a
 * result belongs to.
 */
public class PTZDataResponse extends DataResponse {

  public String cameraHash = null;
  public Enums.PTZDirection direction = null;

  /**
   * Constructor initializes object
   */
  public PTZDataResponse(String cameraHash, Enums.PTZDirection direction) {
    this.cameraHash = cameraHash;
    this.direction = direction;
  }

  /**
   * Returns the camera hash of the moved camera
   *
   * @return The camera hash
   */
  public String getCameraHash() {
    return cameraHash;
  }

  /**
   * Returns the direction of the PTZ command
   *
   * @return The PTZ direction
   */
  public Enums.PTZDirection getPTZDirection() {
    return direction;
  }

}
