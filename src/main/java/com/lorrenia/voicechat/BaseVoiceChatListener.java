/*
 * Wraps a VoiceChatCallback that is held only weakly, passes each event on to it, and turns the
 * events into statistics entries for a ReportBucket. A SlotTimer keeps one timestamp per slot, and
 * a slot counts as set while getSlot is positive. These marks give the durations and decide which
 * one-time events are sent. Subclasses supply the bucket through createReporter, which onCreate
 * calls; until then sendEvent drops everything. After a join, a ping task reposts itself and audio
 * statistics are batched by a delayed task, and reportLeave cancels both.
 */
package com.lorrenia.voicechat;

import android.util.LongSparseArray;

import com.lorrenia.common.utils.stats.LiveStatisticsReporter;
import com.lorrenia.common.utils.stats.LiveStatisticsReporter.ReportBucket;
import com.lorrenia.common.utils.stats.QueryBuilder;
import com.lorrenia.common.utils.stats.SlotTimer;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.quasato.user.UserManager;

import java.lang.ref.WeakReference;

public abstract class BaseVoiceChatListener implements VoiceChatCallback {
  /**
   * When the referent is collected, each event method returns early. Every method except onLeave,
   * onError and onConnectionLost also skips its reporting, because those three report before they
   * check.
   */
  private WeakReference<VoiceChatCallback> listenerRef;

  private ReportBucket reporter;
  private String userId;
  /**
   * Keeps at most one audioTask pending. The task clears the flag when it runs, and reportLeave
   * clears it when it cancels the task.
   */
  private boolean audioTaskScheduled = false;
  /**
   * Starts at 0 and holds the last role seen by onRoleChanged. Local stats are kept only while it
   * is 2.
   */
  private int role;

  private final int SLOT_CREATE = 0;
  private final int SLOT_JOINED = 1;
  private final int SLOT_LEAVE = 2;
  private final int SLOT_FIRST_AUDIO = 3;
  private final int SLOT_ROLE = 4;
  private final int SLOT_ERROR = 5;
  private SlotTimer durations;

  /**
   * Sums the intervals spent in role 2 until the next leave event sends the total and sets it back
   * to zero.
   */
  private long recordDuration;  // 上麦时长

  /**
   * Holds the latest stats per remote uid, so a repeated uid overwrites its entry. The map is
   * emptied after each audio report.
   */
  private LongSparseArray<RemoteAudioStats2> remoteAudioStats;
  private StreamStats audioStats;

  public BaseVoiceChatListener(VoiceChatCallback callback) {
    this.role = 0;
    this.durations = new SlotTimer();
    this.recordDuration = 0;
    this.remoteAudioStats = new LongSparseArray<>();

    this.listenerRef = new WeakReference<>(callback);
    // Read once here and sent as the code of audio_local events.
    this.userId = UserManager.UserManager.getCurrentUserId();
  }

  public void destroy() {
    reportLeave("destroy");
  }

  /**
   * If the previous session is still marked joined, its leave is sent first, so its durations
   * close before the new join.
   */
  public void preJoinRoom() {
    if (this.durations.getSlot(SLOT_JOINED) > 0) {
      this.reportLeave("preJoinRoom");
    }
  }

  public void preLeaveRoom() {
    this.reportLeave("preLeaveRoom");
  }

  @Override
  public void onJoinSuccess(long channel, int uid, long millis) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onJoinSuccess(channel, uid, millis);

    // Measured from creation, or on a rejoin from the leave mark. For example, if creation is at
    // 0, the leave at 40000 and the rejoin at 43000, the duration is 3000.
    long since = this.durations.elapsedSince(SLOT_CREATE);

    if (this.durations.getSlot(SLOT_LEAVE) > 0) {
      since = this.durations.elapsedSince(SLOT_LEAVE);
      // reportLeave returns early while SLOT_LEAVE is set, so clearing it here lets the new
      // session send its own leave.
      this.durations.clear(SLOT_LEAVE);
    }

    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "joined");
    builder.appendLong("duration", since);
    this.sendEvent(builder);

    this.durations.markNow(SLOT_JOINED);
    // Starts the ping chain, which pingTask keeps reposting until reportLeave cancels it.
    LiveStatisticsReporter.instance.postDelayed(this.pingTask, 30000);
  }

  @Override
  public void onLeave() {
    this.reportLeave("leave");
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onLeave();
  }

  @Override
  public void onError(int error) {
    this.reportError(error, "error");
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onError(error);
  }

  @Override
  public void onConnectionLost() {

    this.reportError(-999, "connection_lost");

    // Clearing the mark just set means a later error before joining sends join_failed again.
    this.durations.clear(SLOT_ERROR);
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onConnectionLost();
  }

  @Override
  public void onFirstAudioRender(long duration) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onFirstAudioRender(duration);

    // SLOT_FIRST_AUDIO is never cleared, so only the first render since construction is reported.
    // Its code is the value passed in, and its duration is the time since creation.
    if (this.durations.getSlot(SLOT_FIRST_AUDIO) > 0) return;
    this.durations.markNow(SLOT_FIRST_AUDIO);

    long since = this.durations.elapsedSince(SLOT_CREATE);
    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "first_audio_render");
    builder.appendLong("duration", since);
    builder.appendLong("code", duration);
    this.sendEvent(builder);
  }

  @Override
  public void onLocalAudioStats(int totalBitrate, int totalReceived, float wave, int decodeDuration) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onLocalAudioStats(totalBitrate, totalReceived, wave, decodeDuration);

    // In any role other than 2 the stats still reach the callback but are not reported.
    if (this.role != 2) return;

    StreamStats stats = new StreamStats("audio");
    stats.totalBitrate = totalBitrate;
    stats.totalReceived = totalReceived;
    stats.wave = wave;
    stats.decodeDuration = decodeDuration;

    this.audioStats = stats;
    this.scheduleAudioReport();
  }

  @Override
  public void onRoleChanged(int role) {
    VoiceChatCallback cb = listenerRef != null ? listenerRef.get() : null;

    if (cb == null) return;

    cb.onRoleChanged(role);

    // A repeated role sends nothing. A change sends the new role as the code.
    if (role == this.role) return;

    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "role_change");
    builder.appendLong("code", role);
    this.sendEvent(builder);

    // Entering role 2 starts the record timer. Leaving it adds the open interval: marked at 10000
    // and changed at 25000 adds 15000.
    if (role == 2) {
      this.durations.markNow(SLOT_ROLE);
    } else {
      this.accumulateRecordDuration();
      this.durations.clear(SLOT_ROLE);
    }

    this.role = role;
  }

  @Override
  public void onRemoteAudioStats(long uid, int totalBitrate, int totalReceived, float wave, int queueDuration, int decodeDuration) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onRemoteAudioStats(uid, totalBitrate, totalReceived, wave, queueDuration, decodeDuration);

    RemoteAudioStats2 stats = new RemoteAudioStats2("audio");
    stats.totalReceived = totalReceived;
    stats.wave = wave;
    // decodeDuration is stored as bufferDuration and queueDuration as delay.
    stats.bufferDuration = decodeDuration;
    stats.delay = queueDuration;
    this.remoteAudioStats.put(uid, stats);

    this.scheduleAudioReport();
  }

  @Override
  public void onReconnecting() {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onReconnecting();
  }

  @Override
  public void onRemoteUserJoined(long uid) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onRemoteUserJoined(uid);
  }

  @Override
  public void onRemoteUserLeft(long uid) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;

    callback.onRemoteUserLeft(uid);
  }

  @Override
  public void onRemoteSpeaking(long uid, boolean speaking, int volume) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onRemoteSpeaking(uid, speaking, volume);
  }

  @Override
  public void onAudioMuted(boolean mute) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onAudioMuted(mute);
  }

  @Override
  public void onMessage(String message) {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onMessage(message);
  }

  @Override
  public void onRoomDestroyed() {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onRoomDestroyed();
  }

  @Override
  public void onEvent() {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onEvent();
  }

  @Override
  public void onAudioStart() {
    VoiceChatCallback callback = listenerRef != null ? listenerRef.get() : null;
    if (callback == null) return;
    callback.onAudioStart();
  }

  protected abstract ReportBucket createReporter();

  /**
   * Does nothing while a report is pending or before a join. Otherwise stats gathered during the
   * next 5000 are sent together.
   */
  private void scheduleAudioReport() {
    if (this.audioTaskScheduled) return;

    long since = this.durations.getSlot(SLOT_JOINED);
    if (since <= 0) return;

    LiveStatisticsReporter.instance.postDelayed(this.audioTask, 5000);
    this.audioTaskScheduled = true;
  }


  /**
   * Must run before any event can be reported, because it creates the reporter. The create event
   * goes out before SLOT_CREATE is marked.
   */
  protected void onCreate() {
    this.reporter = this.createReporter();

    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "create");
    this.sendEvent(builder);

    this.durations.markNow(SLOT_CREATE);
  }

  /**
   * Sends at most one leave per session, since SLOT_LEAVE blocks further calls until onJoinSuccess
   * clears it. A destroy after onLeave therefore sends nothing. It then clears the join and role
   * slots, cancels both tasks and resets VoiceChatTracker.
   */
  protected void reportLeave(String msg) {
    if (this.durations.getSlot(SLOT_LEAVE) > 0) return;

    // Folds in any open role-2 interval before the total is sent and set back to zero.
    this.accumulateRecordDuration();
    long since = this.durations.elapsedSince(SLOT_JOINED);

    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "leave");
    builder.appendLong("duration", since);
    builder.appendString("msg", msg);
    builder.appendLong("record_duration", this.recordDuration);
    this.recordDuration = 0;

    this.sendEvent(builder);

    this.durations.markNow(SLOT_LEAVE);
    this.durations.clear(SLOT_ROLE);
    this.durations.clear(SLOT_JOINED);

    LiveStatisticsReporter.instance.cancel(audioTask);
    LiveStatisticsReporter.instance.cancel(pingTask);
    this.audioTaskScheduled = false;

    VoiceChatTracker.instance.reset();
  }

  private void reportError(int code, String msg) {
    QueryBuilder builder = new QueryBuilder();
    builder.appendString("type", "error");
    builder.appendLong("code", code);
    builder.appendString("msg", msg);
    this.sendEvent(builder);

    // An error before joining and before any error mark counts as a failed join. Marking SLOT_ERROR
    // keeps later errors from sending join_failed again.
    if (this.durations.getSlot(SLOT_JOINED) <= 0 &&
        this.durations.getSlot(SLOT_ERROR) <= 0) {

      builder = new QueryBuilder();
      builder.appendString("type", "join_failed");
      builder.appendLong("code", code);
      this.sendEvent(builder);

      this.durations.markNow(SLOT_ERROR);
    }
  }

  /**
   * Adds the time since the SLOT_ROLE mark, then marks again, so repeated calls add back-to-back
   * intervals without counting any twice. Marked at 0, a ping at 30000 adds 30000, and a leave at
   * 45000 adds 15000, for 45000. It returns the running total.
   */
  private long accumulateRecordDuration() {
    // accumulate user's record-duration
    long since = this.durations.elapsedSince(SLOT_ROLE);
    if (since > 0) {
      this.recordDuration += since;
      this.durations.markNow(SLOT_ROLE);
    }
    return recordDuration;
  }

  /**
   * Every event sent also gets the runtime info.
   */
  private void sendEvent(QueryBuilder builder) {
    if (this.reporter == null) {
      return;
    }
    builder.appendRuntimeInfo();
    this.reporter.add(builder);
  }

  private Runnable pingTask = new Runnable() {
    @Override
    public void run() {
      // Returning here without reposting ends the ping chain.
      if (listenerRef == null || listenerRef.get() == null) return;
      if (reporter == null) return;

      long since = durations.elapsedSince(SLOT_JOINED);
      long recordDuration = accumulateRecordDuration();

      QueryBuilder builder = new QueryBuilder();
      builder.appendString("type", "ping");
      builder.appendLong("duration", since);
      // The ping carries the cumulative total, which only a leave sets back to zero.
      if (recordDuration > 0) {
        builder.appendLong("record_duration", recordDuration);
      }

      sendEvent(builder);
      LiveStatisticsReporter.instance.postDelayed(pingTask, 30000);
    }
  };

  private Runnable audioTask = new Runnable() {
    @Override
    public void run() {
      // Cleared first, so a new report can be scheduled even if this run returns early.
      audioTaskScheduled = false;

      if (listenerRef == null || listenerRef.get() == null) return;
      if (reporter == null) return;

      if (remoteAudioStats != null) {
        // Sends one audio_remote event per uid, with the uid as the code.
        for (int i = 0; i < remoteAudioStats.size(); i++) {
          long key = remoteAudioStats.keyAt(i);
          RemoteAudioStats2 stats = remoteAudioStats.get(key);

          QueryBuilder builder = new QueryBuilder();
          builder.appendString("type", "audio_remote");
          builder.appendLong("code", key);
          builder.appendLong("delay", stats.delay);
          builder.appendLong("bufferDuration", stats.bufferDuration);
          builder.appendStreamStats(stats);

          sendEvent(builder);
        }
        remoteAudioStats.clear();
      }

      StreamStats stats = audioStats;
      if (stats != null) {
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "audio_local");
        builder.appendString("code", userId);
        builder.appendStreamStats(stats);
        sendEvent(builder);
      }
      audioStats = null;
    }
  };

  /**
   * Adds the delay and buffer fields used only for remote entries.
   */
  class RemoteAudioStats2 extends StreamStats {
    public int delay;
    public int bufferDuration;

    public RemoteAudioStats2(String type) {
      super(type);
    }
  }
}
