/*
 * Checked exception that carries only a message string.
 */
package com.lorrenia.quasato.live.video.camera;

public class CameraParamSettingException extends Exception{

    private static final long serialVersionUID = 1204332793566791080L;
	public CameraParamSettingException(String msg) {
        super(msg);
    }
}
