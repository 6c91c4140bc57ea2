/*
 * Ramps the playback volume of a collab recording as the singing role changes from sentence to
 * sentence. Each getVolumeAt call finds the sentence covering the given time and picks a target
 * level for that sentence's role. It then moves the current volume one fifth of the way per call,
 * so a role change is spread over five calls. The search position and the volume persist between
 * calls, so times should be passed in rising order.
 */
package com.lorrenia.recorder.recorderlib.helper;

import com.lorrenia.quasato.video.model.CollabSentenceBean;

//合唱用户声音处理

public class CollabVolumeCalculator {
    private CollabSentenceBean[] sentences;
    private float currentVolume=0;
    private float volumeStep;
    private int lastRole;
    private int collabId;
    private int stepCount;
    private float targetVolume;
    private boolean transitioning=false;
    private int searchIndex =0;


    public CollabVolumeCalculator(int collabId, CollabSentenceBean[] sentences){
        this.collabId = collabId;
        this.sentences = sentences;
    }


    /**
     * Example: the volume is 0.0 and a sentence sung by collabId begins, so the target is 0.4 and
     * the step is 0.08. Five calls return 0.08, 0.16, 0.24, 0.32 and 0.40, and later calls return
     * exactly 0.4. A time before the last matched sentence finds nothing and leaves the target as
     * it was.
     */
    public float getVolumeAt(long timePos){
        int index = searchIndex;
        for(int i=index;i<sentences.length;i++){
            CollabSentenceBean sentence = sentences[i];
            if(sentence!=null&&timePos>=sentence.getStartTimeMs()&&timePos<sentence.getEndMs()){
                searchIndex =i;
                if (sentence.getRole() != lastRole) {
                    // Role collabId gets 0.4, role 3 gets 0.5, and any other role gets 0.6.
                    if(sentence.getRole()==collabId){
                        targetVolume = 0.4f;
                    }else if(sentence.getRole()==3){
                        targetVolume = 0.5f;
                    }else {
                        targetVolume = 0.6f;
                    }
                    lastRole = sentence.getRole();
                    volumeStep = (targetVolume-currentVolume)/5;
                    transitioning=true;
                    stepCount =0;
                }
                break;
            }
        }
        if(stepCount <5){
            currentVolume += volumeStep;
            stepCount++;
        }else if(transitioning){
            currentVolume = targetVolume;
            if(stepCount ==6){
                transitioning=false;
            }
            stepCount++;
        }
        return currentVolume;
    }



}
