/*
 * Connects the app's live-video interface to the ZEGO live room SDK, so the local user publishes a
 * stream and plays other streams into a shared container view. The constructor sets up the SDK
 * with an external texture capture source. SDK init completion logs into the room; a successful
 * login starts publishing and plays the creator's stream full-screen. Custom commands from the
 * creator then decide which other participants get slots and surface views. ParticipantRoster is
 * the shared map from uid strings to slots and views, and every retry and deferred view change
 * runs through one Handler; stopRecording and then release undo the setup in reverse.
 */
package com.lorrenia.livelib.room.sdk.zego;

import com.lorrenia.livelib.room.sdk.participant.ParticipantRoster;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.room.sdk.LiveVideoCallback;
import com.lorrenia.livelib.room.sdk.SeiFilter;
import com.lorrenia.livelib.room.sdk.StreamCallback;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.user.UserManager;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZegoParticipant implements LiveVideoCallback {

   //placeholder, the real sign key is supplied by the app configuration
   public static final byte[] SIGN_KEY = new byte[32];
   
   /**
    * Retry counters for login, publish and play; each is reset to 0 on success and allows at most
    * five delayed retries per run of failures.
    */
   private int loginRetryCount = 0;
   private int publishRetryCount = 0;
   private int playRetryCount = 0;
   /**
    * Last custom command handled, so an identical repeated command is ignored; it starts empty,
    * and empty commands are rejected before the comparison.
    */
   private String lastSei = "";

   /**
    * A no-argument Handler binds to the looper of the thread that builds this object, so all
    * posted retries and view work run on that thread.
    */
   protected Handler mainHandler = new Handler();
   /**
    * Filled by onPublishQualityUpdate and exposed through getInputBuffer and getOutputBuffer.
    */
   private StreamStats videoStats = new StreamStats("video");
   private StreamStats audioStats = new StreamStats("audio");

   private PreviewScheduler previewHost;
   /**
    * Holds the live model creator's id, which is passed to every loginRoom call and used to
    * recognise the creator's stream and commands.
    */
   private String localUserId;
   private String publishStreamId;
   private StreamCallback eventListener;
   ZegoLiveRoom liveRoom;
   private Context context;
   private ViewGroup containerView;
   private SurfaceView selfSurfaceView;
   private boolean videoEnabled;
   /**
    * Set to null in stopRecording; removeSurfaceByID and restartPlaying check for null and do
    * nothing after that.
    */
   private ParticipantRoster streamRegistry;
   private ZegoMediaSideInfo mediaSideInfo;
   /**
    * Receives GL frames from onVideoFrameGl and is registered as the SDK's external capture
    * factory, so published video comes from this source.
    */
   private VideoCaptureFactory videoCapture;
   private RoomCallback roomCallback;
   private LoginCallback loginCallback;
   private PublisherCallback publisherCallback;
   private PlayerCallback playerCallback;

   @Override
   public void setEffectListener(PreviewScheduler previewHost){
      this.previewHost = previewHost;
   }

   @Override
   public void startRecording() {
      
   }

   @Override
   public void stopRecording() {
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_pause");
      AppLogger.log("ZegoParticipant", "pause");

      {//remove surfaces
         if (this.streamRegistry != null)
         {
            // Hides the view of this user's own publish slot before all slot views are removed.
            ParticipantRoster.SlotView acquire = this.streamRegistry.findSlot(this.publishStreamId);
            if (acquire!= null){
                  if (acquire.surfaceView != null) {
                     acquire.surfaceView.setVisibility(View.GONE);
                  }
            }

            // Copies the uids first because removeSurfaceByID removes entries from the roster
            // while this loop runs.
            ArrayList<String> streams = new ArrayList<>();
            for (String uid:this.streamRegistry.allUids()){
               streams.add(uid);
            }

            for (String uid:streams){
               removeSurfaceByID(uid);
            }
            // Clearing the roster makes any later removeSurfaceByID or restartPlaying, for example
            // from still-queued work, return early.
            this.streamRegistry = null;
         }
      }

      {//remove callback
         if (this.eventListener != null) {
            // The listener is told once about the published stream id and then dropped, so SDK
            // callbacks arriving during teardown no longer reach it.
            this.eventListener.onStreamTypeChanged(this.publishStreamId);
            this.eventListener = null;
         }
      }

      // Publishing stops before the side-info callback is cleared and the room is left; logout
      // comes before unInitSDK.
      liveRoom.stopPublishing();
      
      mediaSideInfo.setZegoMediaSideCallback(null);

      {//logout and uninit sdk
         liveRoom.logoutRoom();
         liveRoom.unInitSDK();
      }
   }

   @Override
   public void release() {
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_close");
      AppLogger.log("ZegoParticipant", "close");

      // Teardown runs stopRecording first, so the roster, listener and SDK are already released
      // when the views are detached here.
      stopRecording();

      if (this.selfSurfaceView != null){
         this.containerView.removeView(this.selfSurfaceView);
         this.selfSurfaceView = null;
      }

      this.containerView = null;

      {//remove all pending callbacks
         // Passing null drops every pending message, including queued login, publish and play
         // retries and first-frame checks, so none of them runs against the uninitialised SDK.
         this.mainHandler.removeCallbacksAndMessages(null);
      }
   }

   @Override
   public void onVideoFrameGl(int width, int height, int textureId, EGLContext eglContext) {
      // The EGL context is not used; only size and texture id go to the capture source.
      if (videoCapture != null)
      {
         videoCapture.onFrameAvailable(width, height, textureId);
      }
   }

   @Override
   public void onRawData(byte[] data) {
   }

   @Override
   public void onEncodedFrame(byte[] data, int offset, int length, long timestamp, long duration) {
   }

   @Override
   public String getPushUrl() {
      // Returns a fixed marker string instead of a URL.
      return "zego";
   }

   @Override
   public StreamStats getInputBuffer() {
      // Input and output buffers map to the video and audio stats filled by
      // onPublishQualityUpdate.
      return videoStats;
   }

   @Override
   public StreamStats getOutputBuffer() {
      return audioStats;
   }

   @Override
   public String getStreamUrl() {
      // Returns the ZEGO SDK version string.
      return ZegoLiveRoom.version();
   }

   @Override
   public void setMuted(boolean muted) {
   }

   /**
    * Builds the SDK objects in order: capture factory and user before initSDK, and callback
    * objects before initSDK because its completion handler logs in with loginCallback.
    */
   public ZegoParticipant(Context context, ViewGroup container, String publishedSteamId, long roomId, LiveModel liveModel, boolean videoEnabled)
   {
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_Construct");
      AppLogger.log("ZegoParticipant", "ZegoParticipant Construct");
      
      {//init values 
         this.localUserId =  liveModel.creator.userID;
         this.publishStreamId = publishedSteamId;
         // Keeps the application context, which is used for new SurfaceViews and the roster.
         this.context = context.getApplicationContext();
         this.containerView = container;
         this.videoEnabled = videoEnabled;
         this.streamRegistry = new ParticipantRoster(this.context, this.localUserId);
      }

      {//create an ZegoLiveRoom SDK instance and the external video capture
         ZegoLiveRoom.setTestEnv(false);
         liveRoom = new ZegoLiveRoom();
         mediaSideInfo = new ZegoMediaSideInfo();
         // The capture factory must be initialised before it is handed to
         // ZegoExternalVideoCapture.
         videoCapture  = new VideoCaptureFactory(VideoCaptureFactory.CaptureOrigin.CaptureOrigin_CameraTexture);
         videoCapture.init(this.context);

      }

      {//use the external video capture, set audio device mode and user
         ZegoExternalVideoCapture.setVideoCaptureFactory(videoCapture, 0);

         ZegoLiveRoom.setAudioDeviceMode(4);
         // The publish stream id is used as both the SDK user id and user name.
         ZegoLiveRoom.setUser(this.publishStreamId, this.publishStreamId);
      }

      {//SDK parameters
         ZegoLiveRoom.requireHardwareEncoder(false);
      }
      
      {
         //prepare callbacks
         this.roomCallback = new RoomCallback();
         // Login, publisher and player callbacks must exist before initSDK because onInitSDK
         // refers to loginCallback.
         this.loginCallback = new LoginCallback();
         this.publisherCallback = new PublisherCallback();
         this.playerCallback = new PlayerCallback();
      }

      //app id placeholder
      liveRoom.initSDK(0L, SIGN_KEY, new IZegoInitSDKCompletionCallback() {
         @Override
         public void onInitSDK(int errorCode) {
            AppLogger.log("ZegoParticipant", "onInitSDK i:" + errorCode);
            mediaSideInfo.setZegoMediaSideCallback(new SideInfoCallback());
            // Login starts only inside the init completion, whatever error code it reports; the
            // side-info callback is attached just before it.
            liveRoom.loginRoom(ZegoParticipant.this.localUserId, 2, ZegoParticipant.this.loginCallback);
         }
      });

      {//Register for receiving callbacks
         // These listeners are registered after initSDK is called, so they are in place only once
         // the constructor returns.
         liveRoom.setZegoLivePlayerCallback(this.playerCallback);       //Register a callback for playing stream events.
         liveRoom.setZegoRoomCallback(this.roomCallback);         //Register a callback for room events.
         liveRoom.setZegoLivePublisherCallback(this.publisherCallback); //Register a callback for publishing stream events.
      }

      {//Enable traffic control
         liveRoom.enableTrafficControl(1, true);
         //Set the minimum video bitrate.
         liveRoom.setMinVideoBitrateForTrafficControl(70000, 1);
      }

      // Records the creation parameters, including whether video is enabled and the room id.
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_create", "video=" + videoEnabled, "uid=" + publishedSteamId, "roomId=" + roomId);
   }

   @Override
   public void onAudioFrame(byte[] data, int length, long timestamp) {
   }


   @Override
   public boolean isRecording(){
      // Always reports true, whatever the SDK state.
      return true;
   }

   @Override
   public void setVideoSink(StreamCallback streamCallback)
   {
      this.eventListener = streamCallback;
   }

   private void removeSurfaceAsync(final String uid)
   {
      // Defers removal to the Handler; handleCustomCommand uses this for participants that have
      // left.
      postToMain(()-> removeSurface(uid));
   }

   private void removeSurface(String uid) {
      removeSurfaceByID(uid);
   }

   private void removeSurfaceByID(String uid)
   {
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_removeSurfaceByID", "uid="+uid);
      AppLogger.log("ZegoParticipant", "removeSurfaceByID");

      // A null roster means teardown already ran; the SDK is then not touched either.
      if (this.streamRegistry == null){
         return;
      }

      // The view is detached and the stream stopped in the SDK before the roster is checked, so a
      // uid with no slot is still stopped.
      liveRoom.updatePlayView(uid, null);
      liveRoom.stopPlayingStream(uid);

      ParticipantRoster ztrmanager = this.streamRegistry;
      ViewGroup container = this.containerView;
      // Nothing is removed from the view or the roster when the slot is missing or the container
      // was already released.
      final ParticipantRoster.SlotView windowinfo = ztrmanager.findSlot(uid);
      if (windowinfo == null){
         return;
      }
      if (this.containerView == null){
         return;
      }

      if (windowinfo != null)
      {
         if (windowinfo.surfaceView != null)
         {
            windowinfo.surfaceView.setVisibility(View.GONE);
            if (container != null){
               container.removeView(windowinfo.surfaceView);
            }
            windowinfo.surfaceView = null;
         }

         if (this.eventListener != null){
            // Tells the listener which slot index and uid went away.
            this.eventListener.onErrorWithMessage(windowinfo.slotIndex, windowinfo.uid);
         }
      }

      // Removal happens last, after the view is detached and the listener notified.
      ztrmanager.remove(uid);
   }

   /**
    * Handles room login results for the first login, the delayed retries and re-logins after
    * kick-out or disconnect.
    */
   class LoginCallback implements IZegoLoginCompletionCallback {
          
      @Override
      public void onLoginCompletion(int stateCode, ZegoStreamInfo[] streamInfos) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onLoginCompletion", "error=" + stateCode);
         AppLogger.log("ZegoParticipant", "onLoginCompletion stateCode:" + stateCode);
         
         // On success it sets encoder and echo options, starts publishing in Audio or Video mode,
         // and plays the creator's stream if the room already has it.
         if (stateCode == 0) { // Login room successfully
            loginRetryCount = 0;

            //Configure the echo cancellation function for headphones
            liveRoom.enableAECWhenHeadsetDetected(true); 
           
            //Set the video parameters: 176x320, 15 fps, 350kbps
            ZegoAvConfig avConfig = new ZegoAvConfig (2);
            avConfig.setVideoBitrate(350000); //bitrate
            avConfig.setVideoEncodeResolution(176,320);
            avConfig.setVideoFPS(15);
            liveRoom.setAVConfig(avConfig);

            String mode = "Audio";
            if (videoEnabled) {
               mode = "Video";
            }
           
            //Start publishing.
            liveRoom.startPublishing(publishStreamId, publishStreamId, 2, mode);

            //Plays the stream.
            for (ZegoStreamInfo zegoStreamInfo : streamInfos) {
               AppLogger.log("ZegoParticipant", "onStreamUpdated zegoStreamInfo.userID:" + zegoStreamInfo.userID + ",zegoStreamInfo.extraInfo:" + zegoStreamInfo.extraInfo);
               // Only the creator's stream is played here, and the loop stops at the first match.
               if (zegoStreamInfo.userID.equals(localUserId)) {

                  // A re-login can find an earlier creator view; that view is detached before a
                  // new one is added.
                  ParticipantRoster.SlotView oldWindow = streamRegistry.findSlot(localUserId);
                  if (oldWindow != null && oldWindow.surfaceView != null && containerView != null) {
                     containerView.removeView(oldWindow.surfaceView);
                  }
                  SurfaceView view = new SurfaceView(context);
                  view.setZOrderMediaOverlay(false);
                  view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                  if (containerView != null) {
                     // Index 0 puts the creator's full-screen view behind participant views, which
                     // are added at index 1.
                     containerView.addView(view, 0);
                  }
                  liveRoom.startPlayingStream(localUserId, view);
                  liveRoom.setViewMode(1, localUserId);
                  // The creator's stream gets slot index -1 and is marked as video.
                  ParticipantRoster.SlotView WindowInfo = new ParticipantRoster.SlotView(localUserId, -1, true, view);
                  streamRegistry.add(WindowInfo);
                  break;
               }
            }
         } else {// If the login fails, retry
            // Retry delay grows by one second per failure: the first failure waits 1000 ms, the
            // fifth waits 5000 ms, and the sixth (count 5 fails the test) stops retrying until a
            // success resets the count.
            if (loginRetryCount++ < 5 ){
               postToMainDelayed(()->retryLogin(), loginRetryCount*1000);
            }
         }
      }

      private void retryLogin(){
         liveRoom.loginRoom(localUserId, 2, ZegoParticipant.this.loginCallback);
      }
   }

   /**
    * Handles publish state and quality for this user's own stream.
    */
   class PublisherCallback implements IZegoLivePublisherCallback {
      
      @Override
      public void onPublishStateUpdate(int stateCode, String streamid, HashMap<String, Object> streamInfo) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onPublishStateUpdate", "error=" + stateCode, "uid="+streamid);
         AppLogger.log("ZegoParticipant", "onPublishStateUpdate stateCode:" + stateCode + ",streamID:" + streamid);
         
         if (stateCode == 0) {
            publishRetryCount = 0;
            // On publish success the listener gets onRelease, onStop and then onUpdateStream for
            // the current user's slot, if the roster has one.
            if (eventListener != null){
               eventListener.onRelease();
            }
            if (eventListener != null) {
               eventListener.onStop();
            }
            {//update stream window
               if (eventListener != null) {
                  long lastTimeMills = System.currentTimeMillis();

                  {
                     if (streamRegistry != null)
                     {
                        // The slot is looked up by the current user id from UserManager, not by
                        // the publish stream id.
                        ParticipantRoster.SlotView window = streamRegistry.findSlot(UserManager.INSTANCE.getCurrentUserId());
                        if (window != null)
                           eventListener.onUpdateStream(lastTimeMills, window.uid, window.video, window.slotIndex);
                     }
                  }
               }
            }
         }else{// If the publish fails, retry
            // Uses the same schedule as login retries: 1 to 5 seconds, then stops until a success
            // resets the counter.
            if (publishRetryCount++ < 5){
               postToMainDelayed(()-> retryPublish(), publishRetryCount*1000);
            }
         }
      }
      
      @Override
      public void onJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomID){
      
      }
      
      @Override
      public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality){
         if (videoStats != null) {
            // The lost-packet rate is divided by 255, so a value of 51 gives a drop rate of 0.2.
            videoStats.dropRate = quality.pktLostRate / 255f;
            videoStats.dataBitrate = (int) quality.vkbps;
            videoStats.fps = (int) quality.vnetFps;
         }

         if (audioStats != null) {
            audioStats.dropRate = 0.0f;
            // Audio stats get only a bitrate; drop rate and decode duration are forced to zero.
            audioStats.dataBitrate = (int) quality.akbps;
            audioStats.decodeDuration = 0;
         }
      }
      
      @Override
      public void onCaptureVideoSizeChangedTo(int width, int height){
      
      }
      
      @Override
      public void onCaptureAudioFirstFrame(){}
      @Override
      public void onCaptureVideoFirstFrame(){}

      private void retryPublish(){
         String mode = "Audio";
         if (videoEnabled) {
            mode = "Video";
         }

         //Start publishing again.
         liveRoom.startPublishing(publishStreamId, publishStreamId, 2, mode);
      }
   }

   /**
    * Handles playback results and first frames for all played streams; one retry counter is shared
    * by all of them.
    */
   class PlayerCallback implements IZegoLivePlayerCallback2 {
      
      @Override
      public void onPlayStateUpdate(int errorCode, String uid){
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onPlayStateUpdate", "error=" + errorCode, "uid=" + uid);
         Logger2.log("ZegoParticipant", "onPlayStateUpdate errorCode:" + errorCode + ",uid:"+uid);
         
         if (errorCode == 0) {
            playRetryCount = 0;
         }else{// If the play fails, retry
            // The retry reuses the uid of the stream that failed and waits 1000 ms times the new
            // count.
            if (playRetryCount++ < 5){
               postToMainDelayed(()-> restartPlaying(uid), playRetryCount*1000); 
            }
         }
      }
   
      /**
       * Replays only when the slot still exists with a surface, so audio-only slots, whose view is
       * null, are not retried here.
       */
      private void restartPlaying(String uid)
      {
         ParticipantRoster ztrmanager = streamRegistry;
         if (ztrmanager == null) {
            return;
         }
         final ParticipantRoster.SlotView windowinfo = ztrmanager.findSlot(uid);
         if (windowinfo != null) {
            if (windowinfo.surfaceView != null) {
               liveRoom.startPlayingStream(uid, windowinfo.surfaceView);
            }
         }
      }
      
      @Override
      public void onRecvRemoteVideoFirstFrame(final String streamID){
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onRecvRemoteVideoFirstFrame", "uid=" + streamID);
         Logger2.log("ZegoParticipant", "onRecvRemoteVideoFirstFrame s:" + streamID);      
         // Posts to the Handler, which then waits another 500 ms before reporting readiness.
         postToMain(()->delayedFirstFrameCheck(streamID));
      }

      private void delayedFirstFrameCheck(String streamID){
         mainHandler.postDelayed(()-> notifyRemoteStreamReady(streamID), 500);
      }
         
      private void notifyRemoteStreamReady(String streamID){
         // Only the creator's stream makes the listener's onReady fire; first frames of other
         // streams are just logged.
         if (streamID.equals(localUserId)) {
            if (eventListener != null) {
               eventListener.onReady();
            }
         }
      }

      @Override
      public void onRecvRemoteAudioFirstFrame(String streamID){
         Logger2.log("ZegoParticipant", "onRecvRemoteAudioFirstFrame s:" + streamID);
      }
      
      @Override
      public void onVideoSizeChangedTo(String uid,int width,int height){
      
      }
      
      @Override
      public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality){
      
      }
   
      @Override
      public void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName,String roomId){
      
      }
   
      @Override
      public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName,String roomId){}
      
      @Override
      public void onRenderRemoteVideoFirstFrame(String uid){
      
      }
      
      @Override
      public void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {

      }

      @Override
      public void onRemoteMicStatusUpdate(String streamID, int status, int reason) {

      }
   }

   /**
    * Handles room events; a kick-out or disconnect logs in again at once, and the LoginCallback
    * handles the result.
    */
   class RoomCallback implements IZegoRoomCallback {

      @Override
      public void onKickOut(int reason, String roomID, String customReason) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onKickOut", "reason="+reason, "uid=" + roomID);
         AppLogger.log("ZegoParticipant", "onKickOut reason:" + reason + ",roomID:" + roomID);

         //log in to the room again
         liveRoom.loginRoom(localUserId, 2, loginCallback);
      }

      @Override
      public void onDisconnect(int errorCode, String roomID) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onDisconnect", "error=" + errorCode, "uid=" + roomID);
         AppLogger.log("ZegoParticipant", "onDisconnect errorCode:" + errorCode + ",roomID:" + roomID);

         // Re-login reuses loginCallback, so on success publishing restarts and the creator's view
         // is rebuilt.
         liveRoom.loginRoom(localUserId, 2, loginCallback);
      }

      @Override
      public void onReconnect(int errorCode, String roomID) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onReconnect", "error=" + errorCode, "uid=" + roomID);
         AppLogger.log("ZegoParticipant", "onReconnect errorCode:" + errorCode + ",roomID:" + roomID);
      }

      @Override
      public void onTempBroken(int errorCode, String roomID) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onTempBroken", "error=" + errorCode, "uid=" + roomID);
         AppLogger.log("ZegoParticipant", "onTempBroken errorCode:" + errorCode + ",roomID:" + roomID);
      }

      @Override
      public void onStreamUpdated(int type, ZegoStreamInfo[] streamInfos, String roomID) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onStreamUpdated", "customeValueInt=" + type, "uid=" + roomID);
         AppLogger.log("ZegoParticipant", "onStreamUpdated type:" + type + ",roomID:" + roomID);
         
         for (ZegoStreamInfo zegoStreamInfo : streamInfos) {
            // Only a 2001 update for the creator's stream creates a view here; unlike the login
            // path, no earlier view is removed first.
            if (zegoStreamInfo.userID.equals(localUserId) && type == 2001) {
               SurfaceView view = new SurfaceView(context);
               view.setZOrderMediaOverlay(false);
               view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
               if (containerView != null) {
                  containerView.addView(view, 0);
               }
               liveRoom.startPlayingStream(localUserId, view);
               liveRoom.setViewMode(1, localUserId);
               ParticipantRoster.SlotView WindowInfo = new ParticipantRoster.SlotView(localUserId, -1, true, view);
               streamRegistry.add(WindowInfo);
               break;
            }
         }
      }

      @Override
      public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
         AppLogger.log("ZegoParticipant", "onStreamExtraInfoUpdated roomID:" + roomID);
      }

      @Override
      public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
         Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_onRecvCustomCommand", "uid="+userID, "sei="+content);
         AppLogger.log("ZegoParticipant", "onRecvCustomCommand userID:" + userID + ",userName:" + userName + ",content:" + content + ",roomID:" + roomID);
         // Only non-empty commands from the creator are processed, and a command equal to the last
         // one handled is skipped.
         if(userID.equals(localUserId) && !content.isEmpty()){
            if (lastSei.equals(content)) {
               return;
            }
            handleCustomCommand(content);
         }
      }
   }

   /**
    * Parses a JSON command; for msgType updateParticipant it brings the roster in line with the
    * pos array, where each entry carries id, slotIndex and isVideo.
    */
   private void handleCustomCommand(String command)
   {
      //解析
      //亮位置
      //改变位置
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_RecvCustomCommandProcess", "sei=" + command);
      AppLogger.log("ZegoParticipant", "RecvCustomCommandProcess receivedInStr:" + command);
      // Stored before parsing, so a command that fails to parse is also skipped if it is sent
      // again.
      lastSei = command;
      try {
         com.alibaba.fastjson.JSONObject msg = com.alibaba.fastjson.JSONObject.parseObject(command);
         Logger2.log("ZegoParticipant", "onAudioExternalDataReceived 1");
         String msgType = msg.getString("msgType");
         // A missing msgType gives a null string and the switch throws; the catch below only logs
         // it.
         switch (msgType) {
            case "updateParticipant": {
               ArrayList<String> toBeChecked = new ArrayList<>();
               // Starts as every current uid; uids still in this list after the pos loop are
               // removed.
               for (String uid:streamRegistry.allUids())
               {
                  toBeChecked.add(uid);
               }
               
               com.alibaba.fastjson.JSONArray jPs = msg.getJSONArray("pos");
               for (int i = 0; i < jPs.size(); i++) {
                  com.alibaba.fastjson.JSONObject o = jPs.getJSONObject(i);
                  long zegoId = o.getLongValue("id");
                  int slotIndex = o.getIntValue("slotIndex");
                  boolean isVideo = o.getBooleanValue("isVideo");
                  // Ids are compared as decimal strings, so id 1234 matches the roster key "1234".
                  if (!toBeChecked.contains(""+zegoId))
                  {//加窗
                     ParticipantRoster.SlotView windowinfo = new ParticipantRoster.SlotView(""+zegoId, slotIndex, isVideo);
                     streamRegistry.add(windowinfo);
                     addParticipant(""+zegoId, windowinfo);
                  }else{
                     ParticipantRoster.SlotView windowinfo = streamRegistry.findSlot(""+zegoId);
                     // A participant whose slot or video flag changed is removed and added again
                     // with a new view; unchanged participants keep theirs.
                     if (windowinfo == null || (windowinfo.video != isVideo) || (windowinfo.slotIndex != slotIndex))
                     {
                        removeSurfaceByID(""+zegoId);
                        windowinfo = new ParticipantRoster.SlotView(""+zegoId, slotIndex, isVideo);
                        streamRegistry.add(windowinfo);

                        addParticipant(""+zegoId, windowinfo);
                     }
                     // Removing a uid from the list keeps that participant; it is removed even
                     // when its slot is rebuilt.
                     toBeChecked.remove(""+zegoId);
                  }
               }

               //toBeChecked is to be removed
               for (String uid:toBeChecked)
               {
                  // Removals are posted, so they run after this command's additions.
                  removeSurfaceAsync(uid);
               }
               break;
            }
         }
      }catch (Exception e){
         // Any parse or roster error ends processing for this command; entries already handled
         // stay applied.
         Logger2.log("ZegoParticipant", "onAudioExternalDataReceived 2 Exception:" + e);
      }
   }
      
   /**
    * Places one participant's view in the container using the roster's slot rectangle; the creator
    * and empty uids are skipped.
    */
   private void addParticipant(String uidInStr, ParticipantRoster.SlotView windowinfo) {
      Analytics.INSTANCE.logEvent("participant", "ZegoParticipant_addParticipant", "uid="+uidInStr);
      Logger2.log("ZegoParticipant", "addParticipant uid:" + uidInStr);
      // The creator's stream is played full-screen by the login and stream-update paths, not here.
      if (uidInStr.equals(localUserId)){
         return;
      }
      
      if (TextUtils.isEmpty(uidInStr)) {
         return;
      }

      //提前安排视频视图 并添加
      ParticipantRoster.SlotLayout zoneTorec = streamRegistry.slotLayout(windowinfo.slotIndex);
      // The slot rectangle becomes fixed size and margins, with right margin equal to total width
      // minus left minus width, e.g. 720 - 240 - 240 = 240.
      final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(zoneTorec.width, zoneTorec.height);
      lp.setMargins(zoneTorec.left, zoneTorec.top, streamRegistry.totalWidth() - zoneTorec.left - zoneTorec.width, 0);

      if (eventListener != null) {
         eventListener.onStatusChanged(windowinfo.slotIndex, windowinfo.video, windowinfo.uid);
      }

      // For the current user the preview view is shown instead of a played stream; for anyone else
      // the stream is played from the SDK.
      if (UserManager.INSTANCE.getCurrentUserId().equals(uidInStr)) {// startPreview
         {
            if (windowinfo.video) {
               PreviewScheduler host = this.previewHost;
               if (host != null)
               {
                  SMRecordingPreviewView view = host.getPreviewView();
                  if (view != null){
                     view.setLayoutParams(lp);
                     view.setZOrderMediaOverlay(true);
                     if (this.containerView != null &&  view != null){
                        // Index 1 places the view above the creator's full-screen view at index 0;
                        // media overlay ordering keeps the surface on top.
                        this.containerView.addView(view, 1);
                     }
                  }
                  windowinfo.surfaceView = view;
               }
            }
         }
         {//更新窗口
            // Same listener sequence as a publish success: onRelease, onStop, then onUpdateStream
            // with this slot.
            StreamCallback streamCallback = this.eventListener;
            if (streamCallback != null) {
               streamCallback.onRelease();
               this.eventListener.onStop();
               long lastTimeMills = System.currentTimeMillis();
               this.eventListener.onUpdateStream(lastTimeMills, windowinfo.uid, windowinfo.video, windowinfo.slotIndex);
            }
         }
      } else {//播放其它主播的窗口
         {
            SurfaceView view = null;
            // Audio-only participants get no view; the stream is still played with a null view, so
            // only audio is heard.
            if (windowinfo.video) {
               view = new SurfaceView(context);
               view.setZOrderMediaOverlay(true);
               view.setLayoutParams(lp);
               if (containerView != null) {
                  containerView.addView(view, 1);
               }
            }

            liveRoom.startPlayingStream(uidInStr, view);
            liveRoom.setViewMode(1, uidInStr);

            windowinfo.surfaceView = view;
         }
      }
   }

   /**
    * Runs the task on the Handler's looper; removals and first-frame checks use it.
    */
   public void postToMain(Runnable runnable) {
      mainHandler.post(runnable);
   }

   /**
    * Delayed variant used for all retry schedules.
    */
   private void postToMainDelayed(Runnable runnable, long delayMillis) {
      mainHandler.postDelayed(runnable, delayMillis);
   }

   /**
    * Parses media side info from received streams and forwards entries with key 1 as idle-state
    * changes.
    */
   class SideInfoCallback implements IZegoMediaSideCallback{
      @Override
      public void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen)
      {
         // Payloads of 5 bytes or fewer are rejected; at least 6 bytes leave 2 or more after the
         // 4-byte skip.
         if (dataLen <= 5) {
            AppLogger.log("ZegoParticipant", "onRecvMediaSideInfo error len:" + dataLen);
            return;
         }

         {
            //skip the 4 leading bytes
            byte[] bytes = new byte[dataLen - 4];
            // Absolute get(index) reads do not move the buffer position; for dataLen 10, indices 4
            // to 9 fill 6 bytes.
            for (int i=0;i<bytes.length;i++)
            {
               bytes[i] = data.get(i+4);
            }

            final int seiType = 5;
            // The parsed payload becomes a packet of keyed entries plus a timestamp; null means
            // parsing failed.
            SeiFilter.SeiPacket seiPacket = SeiFilter.toPacket(SeiFilter.parseSeiPayload(seiType, bytes));
            if (seiPacket != null)
            {
               for (Map.Entry<Integer, Object> entry : seiPacket.entries) {
                  switch (entry.getKey())
                  {
                     case 1:
                     {
                        // The value for key 1 is cast to boolean and passed with the packet
                        // timestamp; other keys are ignored.
                        if (eventListener != null)
                         eventListener.onIdleTimeChanged((boolean)entry.getValue(), seiPacket.timestamp);
                        break;
                     }
                  }
               }
            }else{
               AppLogger.log("ZegoParticipant", "onRecvMediaSideInfo parse failed:" + new String(bytes));
            }
         }
      }
   }
}
