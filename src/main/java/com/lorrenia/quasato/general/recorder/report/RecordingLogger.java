/*
 * Sends recording events through EventLogger. Both methods pass the same first arguments,
 * "recording" and "info", with null third, so the events are told apart only by their parameter
 * keys: errorType for errors, and cost_time, mediaTypeStr and reason for timings.
 */
package com.lorrenia.quasato.general.recorder.report;

import com.lorrenia.framework.log.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class RecordingLogger {

    public static void reportError(String songId,String errorType){
        Map<String,Object> params = new HashMap<>();
        params.put("song_id",songId);
        params.put("errorType",errorType);
        EventLogger.getInstance().log("recording","info",null,params);
    }

    public static void reportCost(String songId,long cost,String mediaType,String reason){
        Map<String,Object> params = new HashMap<>();
        params.put("song_id",songId);
        params.put("cost_time",cost);
        params.put("mediaTypeStr",mediaType);
        params.put("reason",reason);
        EventLogger.getInstance().log("recording","info",null,params);
    }
}
