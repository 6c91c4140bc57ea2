/*
 * Defines the contract for a video view: the standard MediaController playback controls plus
 * suspend, resume, release, source, aspect-ratio and stop operations. One Listener, set through
 * setListener, receives rendering, buffering, URL switch, completion, video size, error and SEI
 * data events.
 */
package sdk.stari.xyz;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

public interface VideoView extends MediaController.MediaPlayerControl {
  View getView();

  void suspend();
  void resume();
  void release(boolean clearTargetState);
  void setVideoPath(String path);
  void setVideoURI(Uri uri);
  void stopPlayback();
  void setAspectRatio(int aspectRatio);

  public interface Listener {
    void onRenderingStart(boolean render);
    void onBufferingStart();
    void onBufferingEnd();
    void onBufferingUpdate(int percent);
    void onUrlSwitch(String url);
    void onCompleted();
    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
    void onError(int framework_err, int impl_err);
    void onVideoSeiData(int sei_type, long pts, byte[] data);
  };

  void setListener(Listener listener);
}
