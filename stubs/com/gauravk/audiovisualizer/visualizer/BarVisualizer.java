/*
 * Stand-in for the bar visualizer of com.gauravk.audiovisualizer, which no registry here serves. It is
 * a plain view, inflatable from XML, that keeps the audio session id it is given until released and
 * draws no bars.
 */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarVisualizer extends View {

    private int audioSessionId = -1;

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    /** Lets go of the audio session, as the screen that shows the bars goes. */
    public void release() {
        audioSessionId = -1;
    }
}
