package sdk.stari.xyz;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Interface definition of the public APIs for controlling the media players */
public interface Player {

  /**
   * Event kinds are numbered 0 to 7, with 0 meaning no event. The names match the listener
   * interfaces declared below.
   */
  int EVENT_NONE = 0;
  int EVENT_PREPARED = 1;
  int EVENT_PLAYBACK_COMPLETE = 2;
  int EVENT_BUFFERING_UPDATE = 3;
  int EVENT_VIDEO_DIMENSION_CHANGED = 4;
  int EVENT_SWITCH_URL = 5;
  int EVENT_INFO = 6;
  int EVENT_ERROR = 7;

  /** Interface definition of a callback to be invoked when the media source is ready. */
  interface OnPreparedListener {
    /**
     * Called when the media source is ready for playback.
     *
     * @param player player manipulating playback
     */
    void onPrepared(Player player);
  }

  /** Interface definition of a callback to be invoked when playback has ended. */
  interface OnCompletionListener {
    /**
     * Called to indicate that playback has ended.
     *
     * @param player player manipulating playback
     */
    void onCompletion(Player player);
  }

  /** Interface definition of a callback to be invoked on buffering progress of a media stream. */
  interface OnBufferingUpdateListener {
    /**
     * Called to update status in loading a media stream.
     *
     * @param player player manipulating playback
     * @param percent progress of loading, normally 0...100
     */
    void onBufferingUpdate(Player player, int percent);
  }

  /** Interface definition of a callback to be invoked when the video size is first known or updated */
  interface OnDimensionChangedListener {
    /**
     * Called to update video size.
     *
     * @param player The {@link Player} which size has changed.
     * @param width The new width of the video
     * @param height The new height of the video
     */
    void onDimensionChanged(Player player, int width, int height);
  }

  /** Interface definition of a callback to be invoked when the played URL is switched */
  interface OnUrlSwitchListener {
    /**
     * Called to tell the client user wants to play another url.
     *
     * @param player The {@link Player} switching the url.
     * @param url The new url of the video
     */
    void onUrlSwitch(Player player, String url);
  }

  /**
   * These codes have the same values as the android.media.MediaPlayer constants of the same names.
   * The codes passed as what are positive, and the extra codes from MEDIA_ERROR_IO down are
   * negative.
   */
  public static final int MEDIA_ERROR_UNKNOWN = 1;
  public static final int MEDIA_ERROR_SERVER_DIED = 100;
  public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
  public static final int MEDIA_ERROR_IO = -1004;
  public static final int MEDIA_ERROR_MALFORMED = -1007;
  public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
  public static final int MEDIA_ERROR_TIMED_OUT = -110;

  /** Called to indicate an error. */
  interface OnErrorListener {
    /**
     * Called to report a media error.
     *
     * @param player player manipulating playback
     * @param what the type of error that has occurred:
     *     <ul>
     *       <li>{@link #MEDIA_ERROR_UNKNOWN}
     *       <li>{@link #MEDIA_ERROR_SERVER_DIED}
     *     </ul>
     *
     * @param extra an extra code, specific to the error. Typically implementation dependent:
     *     <ul>
     *       <li>{@link #MEDIA_ERROR_IO}
     *       <li>{@link #MEDIA_ERROR_MALFORMED}
     *       <li>{@link #MEDIA_ERROR_UNSUPPORTED}
     *       <li>{@link #MEDIA_ERROR_TIMED_OUT}
     *     </ul>
     *
     * @return true if the method handled the error, false if it didn't.
     */
    boolean onError(Player player, int what, int extra);
  }


  /**
   * The codes passed as what to onInfo are spread from 1 up to 10002 in separate groups, so match
   * each constant exactly instead of testing ranges.
   */
  public static final int MEDIA_INFO_UNKNOWN = 1;
  /** The player was started as the next player. */
  public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
  /** The player just pushed the very first video frame for rendering. */
  public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
  /** The player just rendered the very first audio samples. */
  public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

  /** The video is too complex for the decoder: it can't decode frames fast enough. */
  public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
  /** MediaPlayer is temporarily pausing playback internally in order to buffer more data. */
  public static final int MEDIA_INFO_BUFFERING_START = 701;
  /** MediaPlayer is resuming playback after filling buffers. */
  public static final int MEDIA_INFO_BUFFERING_END = 702;
  /** Network bandwidth information. */
  public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
  /** Bad interleaving means that a media has been improperly interleaved or not interleaved at
   * all, e.g. has all the video samples first then all the audio ones.
   */
  public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

  /** The media cannot be seeked (e.g live stream)
   */
  public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
  /** A new set of metadata is available.
   */
  public static final int MEDIA_INFO_METADATA_UPDATE = 802;

  /** Timed text could not be handled.
   */
  public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
  /** Subtitle track was not supported by the media framework.
   */
  public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
  /** Reading the subtitle track takes too long.
   */
  public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

  /** Informational video rotation message
   *
   */
  public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

  /**
   * Unlike OnErrorListener, this returns nothing, so an info or warning can't be reported as
   * handled.
   */
  interface OnInfoListener {
    /**
     * Called to indicate an info or a warning.
     *
     * @param player player manipulating playback
     * @param what the type of info or warning.
     * @param extra an extra code, specific to the info. Typically implementation dependent.
     */
    void onInfo(Player player, int what, int extra);
  }

  /**
   * IllegalStateException is unchecked, so these throws clauses don't force callers to catch it.
   * The overload follows the value's type: an int argument resolves to the long version, so pass a
   * float such as 1.5f to reach this one.
   */
  void setProperty(int property, float value) throws IllegalStateException;
  void setProperty(int property, long value) throws IllegalStateException;
  /**
   * The default value's type picks the overload. getProperty(p, 0f) reads a float, while
   * getProperty(p, 0L) or getProperty(p, 0) reads a long.
   */
  float getProperty(int property, float defaultValue) throws IllegalStateException;
  long getProperty(int property, long defaultValue) throws IllegalStateException;
  /**
   * Interface fields are implicitly public static final, so these are constants even without the
   * modifiers.
   */
  public int PROP_VIDEO_ASPECT_RATIO = 0;
  public int PROP_AUTO_START = 1;

  public int VAR_FIT_VERTICALLY = 0;
  public int VAR_FIT_HORIZONTALLY = 1;
  public int VAR_FIT_INSIDE = 2;
  public int VAR_FIT_OUTSIDE = 3;
  public int VAR_FIT_STRETCH = 4;

  String getDataSource();
  /**
   * Only IOException is checked and must be handled by callers; the other listed exceptions are
   * unchecked.
   */
  void setDataSource(String url)
      throws IOException, IllegalArgumentException, IllegalStateException, SecurityException;
  boolean isPlaying();

  void start() throws IllegalStateException;
  void stop() throws IllegalStateException;
  void pause() throws IllegalStateException;
  void prepareAsync() throws IllegalStateException;
  void reset();

  void release();
  long getCurrentPosition();
  long getDuration();

  void setScreenOnWhilePlaying(boolean screenOn);
  void setVolume(float leftVolume, float rightVolume);

  void setDisplay(SurfaceHolder sh);
  void setSurface(Surface surface);

  int getVideoWidth();
  int getVideoHeight();
  void setWakeMode(Context context, int mode);

  /**
   * INFO_* codes are a separate small numbering from the MEDIA_INFO_* codes. For example,
   * INFO_AUDIO_RENDERING_START is 1 while MEDIA_INFO_AUDIO_RENDERING_START is 10002, so the two
   * sets must not be mixed.
   */
  public int INFO_NONE = 0;
  public int INFO_AUDIO_RENDERING_START = 1;
  public int INFO_VIDEO_RENDERING_START = 2;
  public int INFO_BUFFERING_START = 3;
  public int INFO_BUFFERING_END = 4;
  public int INFO_VIDEO_ROTATION_CHANGED = 4;

  public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
  public void setOnDimensionChangedListener(OnDimensionChangedListener listener);
  public void setOnCompletionListener(OnCompletionListener listener);
  public void setOnErrorListener(OnErrorListener listener);
  public void setOnPreparedListener(OnPreparedListener listener);
  public void setOnInfoListener(OnInfoListener listener);
  public void setOnUrlSwitchListener(OnUrlSwitchListener listener);
}
