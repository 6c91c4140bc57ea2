/*
 * Sends room analytics and error reports for the current party room, reading room and timing data
 * from KtvRoomState. Visit and leave events go out once each: the visitLogged and leaveLogged
 * flags in RoomLogState are set on the caller's thread before the send is scheduled on the io
 * scheduler. Each report method builds a roomId, ip and port map and passes a fixed code to
 * AppRouter.reportError; when the room or its gateway is missing, roomId is left out and ip and
 * port hold the text null. Every public method catches its own exceptions and only logs them.
 */
package com.lorrenia.ktvlib.settings;

import android.os.SystemClock;
import android.util.Log;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.quasato.ktv.bean.RoomBean;

import java.util.HashMap;
import java.util.Map;

public class PartyLogReporter {
    private static final String TAG = PartyLogReporter.class.getSimpleName();

    /**
     * The room state that every method reads; it is taken from RoomManager.INSTANCE.getRoomData()
     * at construction.
     */
    protected KtvRoomState manager;

    public PartyLogReporter(KtvRoomState roomDataManager) {
        manager = RoomManager.INSTANCE.getRoomData();
    }

    protected RoomBean getRoom() {
        return manager.getRoom();
    }

    protected RoomLogState getRoomState() {
        return manager.getLogExtras();
    }

    /**
     * Returns a new map of the room data's base fields on each call.
     */
    public Map<String, Object> getParams() {
        return manager.getBaseLogRecordParams();
    }

    /**
     * 发送访问派对埋点
     *
     * @param result 结果
     */
    public void logVisitRoom(String result) {
        try {
            // The flag is set before the send runs, so a failed send is not retried by later
            // calls.
            if (getRoomState().visitLogged) {
                return;
            }
            getRoomState().visitLogged = true;
            // The send runs on the io scheduler, and exceptions thrown there are logged on that
            // thread.
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
                try {
                    sendVisitLog(result);
                } catch (Exception e) {
                    Log.e(TAG, "logPartyVisitRoom", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "logPartyVisitRoom", e);
        }
    }

    /**
     * Reads RoomLogState when the task runs, not when logVisitRoom was called.
     */
    private void sendVisitLog(String logReason) {
        Map<String, Object> params = getParams();
        // Each cost_time value is an offset from startTime: startTime 1000 and loginStartTime 1300
        // give cost_time_login 300; a stage still at 0 yields a negative value.
        params.put("cost_time", getRoomState().endTime - getRoomState().startTime);
        params.put("cost_time_login", getRoomState().loginStartTime - getRoomState().startTime);
        params.put("cost_time_login_success", getRoomState().loginSuccessTime - getRoomState().startTime);
        params.put("cost_time_join_start", getRoomState().joinStartTime - getRoomState().startTime);
        params.put("cost_time_online", getRoomState().onlineTime - getRoomState().startTime);
        params.put("result", logReason);
        EventLogger.getInstance().logVisit(getRoomState().logRecord.getPage(), "", getRoomState().logRecord.getSource(), params);
    }


    /**
     * 发送离开派对埋点
     *
     * @param reason 原因
     */
    public void logLeaveRoom(String reason) {
        try {
            if (getRoomState().leaveLogged) {
                return;
            }
            // The state is captured here, so the send uses this object even if getLogExtras
            // returns another one by then.
            RoomLogState state = getRoomState();
            state.leaveLogged = true;
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
                try {
                    sendLeaveLog(state, reason);
                } catch (Exception e) {
                    Log.e(TAG, "logPartyLeaveRoom", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "logPartyLeaveRoom", e);
        }
    }

    private void sendLeaveLog(RoomLogState state, String reason) {
        Map<String, Object> params = getParams();
        // duration compares elapsedRealtime with startTime, so startTime must come from the same
        // clock.
        params.put("duration", SystemClock.elapsedRealtime() - state.startTime);
        params.put("result", reason);
        if (state != null && state.extraParams != null) {
            state.extraParams.fillMap(params);
        }
        // Logged as a party_room event with the source taken from the room's logRecord.
        EventLogger.getInstance().logEvent("party_room", "room", state.logRecord.getSource(), params);
    }

    public void reportLoginIpError(String errorResult) {
        try {
            Map<String, Object> param = new HashMap<>();
            if (getRoom() != null && getRoom().gateway != null) {
                param.put("roomId", getRoom().id);
                param.put("ip", getRoom().gateway.host);
                param.put("port", getRoom().gateway.port);
            } else {
                param.put("ip", "null");
                param.put("port", "null");
            }
            AppRouter.reportError("103002008", errorResult, param);
        } catch (Exception e) {
            Log.e(TAG, "reportLoginIpError", e);
        }
    }

    public void reportLoginError(String errorResult) {
        try {
            Map<String, Object> param = new HashMap<>();
            if (getRoom() != null && getRoom().gateway != null) {
                param.put("roomId", getRoom().id);
                param.put("ip", getRoom().gateway.host);
                param.put("port", getRoom().gateway.port);
            } else {
                param.put("ip", "null");
                param.put("port", "null");
            }
            AppRouter.reportError("103002001", errorResult, param);
        } catch (Exception e) {
            Log.e(TAG, "reportLoginError", e);
        }
    }

    public void reportRoomError(String errorResult) {
        try {
            Map<String, Object> param = new HashMap<>();
            if (getRoom() != null && getRoom().gateway != null) {
                param.put("roomId", getRoom().id);
                param.put("ip", getRoom().gateway.host);
                param.put("port", getRoom().gateway.port);
            } else {
                param.put("ip", "null");
                param.put("port", "null");
            }
            AppRouter.reportError("103006007", errorResult, param);
        } catch (Exception e) {
            Log.e(TAG, "reportLoginError", e);
        }
    }

    public void reportDisconnect(int status, String errorResult) {
        try {
            Map<String, Object> param = new HashMap<>();
            if (getRoom() != null && getRoom().gateway != null) {
                param.put("roomId", getRoom().id);
                param.put("ip", getRoom().gateway.host);
                param.put("port", getRoom().gateway.port);
            } else {
                param.put("ip", "null");
                param.put("port", "null");
            }
            String code;
            // Status 1 and status 3 each have their own code, while 2 and any other value share
            // the third. The message embeds both: status 3 with message timeout gives
            // disconnect_status_3_msg_timeout.
            switch (status) {
                case 1:
                    code = "103002009";
                    break;
                case 3:
                    code = "103002010";
                    break;
                case 2:
                default:
                    code = "103002011";
                    break;
            }
            AppRouter.reportError(code, "disconnect_status_" + status + "_msg_" + errorResult, param);
        } catch (Exception e) {
            Log.e(TAG, "reportDisconnectError", e);
        }
    }


    /**
     * Unlike the other reports, a failure here is written with Logger2.debug.
     */
    public void reportServerCleanUserError(String errorResult) {
        try {
            Map<String, Object> param = new HashMap<>();
            if (getRoom() != null && getRoom().gateway != null) {
                param.put("roomId", getRoom().id);
                param.put("ip", getRoom().gateway.host);
                param.put("port", getRoom().gateway.port);
            } else {
                param.put("ip", "null");
                param.put("port", "null");
            }
            AppRouter.reportError("103002006", errorResult, param);
        } catch (Exception e) {
            Logger2.debug(TAG, "reportServerCleanUserError " + e);
        }
    }

}
