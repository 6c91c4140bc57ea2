/*
 * Holds a phase's outcome as a success flag, an output path and an error, and reset clears all
 * three so each phase starts from a failed, empty state.
 */
package com.quasato.lorrenia.capturelib.synthesis;

import com.lorrenia.quasato.common.MediaResult;
import com.lorrenia.quasato.common.SMMediaException;

public class SynthesisResult extends MediaResult<String> {
    public void reset() {
        setSuccess(false);
        setError((SMMediaException) null);
        setData((String) null);
    }

    @Override
    public String toString() {
        return "TaskResult{" +
                "isSuccess=" + success +
                ", result=" + data +
                ", exception=" + error +
                '}';
    }
}
