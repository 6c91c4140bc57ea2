/*
 * Immutable holder for a camera's rotation in degrees, preview width and height, and facing id,
 * set once in the constructor and read through getters.
 */
package com.lorrenia.quasato.live.video.camera;

public class CameraConfigInfo {

	private int degress;
	private int cameraPreviewWidth;
	private int cameraPreviewHeight;
	private int cameraFacingId;

	public CameraConfigInfo(int degress, int width, int height, int cameraFacingId) {
		super();
		this.degress = degress;
		this.cameraPreviewWidth = width;
		this.cameraPreviewHeight = height;
		this.cameraFacingId = cameraFacingId;
	}

	public int getDegress() {
		return degress;
	}
	
	public int getCameraPreviewWidth() {
		return cameraPreviewWidth;
	}

	public int getCameraPreviewHeight() {
		return cameraPreviewHeight;
	}

	public int getCameraFacingId() {
		return cameraFacingId;
	}
}
