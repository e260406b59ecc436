package com.dalnoren.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Captions
extends TextView {
    String text;
    int currentIndex = -1;
    ArrayList<Cue> cues = new ArrayList<>();

    public Captions(Context context) {
        super(context);
    }

    public Captions(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Captions(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Captions(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Walks from the last shown cue rather than searching from the start, so cues must be sorted
     * by start time. Shows empty text when no cue covers the time in seconds.
     */
    public void updateCaption(double seconds) {
        int index = 0;
        String caption;
        if (this.cues != null && this.cues.size() > 0) {
            // With no cue shown yet (index -1), the search starts at 0 only once the time reaches
            // the first cue's start. Before that index stays -1, both loops are skipped, and the
            // text is empty.
            if (this.currentIndex >= 0 || !(seconds >= this.cues.get(0).start)) {
                index = this.currentIndex;
            }
            // step back while the cue starts after the given time
            while (index > 0 && index < this.cues.size() && this.cues.get(index).start > seconds) {
                index--;
            }
            // step forward while the cue has already ended
            while (index >= 0 && index < this.cues.size() - 1 && this.cues.get(index).end < seconds) {
                index++;
            }
            this.currentIndex = index;
            if (index >= 0 && index < this.cues.size() && this.cues.get(index) != null) {
                Cue cue = this.cues.get(index);
                // A cue covers start <= time < end, so a cue ending at that time is already hidden.
                caption = cue.start <= seconds && cue.end > seconds ? cue.text : "";
            } else {
                caption = "";
            }
        } else {
            caption = "";
        }
        // setText runs only when the caption changes, not on every call.
        if (this.text == null || !this.text.equals(caption)) {
            this.text = caption;
            this.setText(caption);
            this.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Consumes the list as SRT-style blocks: an index line, a timing line, then text lines up to a
     * blank line. Example: "01:02:03,040" gives 3600 + 120 + 3 + 0.040 = 3723.04 s.
     */
    public void setCaptionsRAW(ArrayList<String> lines) {
        Pattern indexPattern = Pattern.compile("^\\s*([0-9]+)\\s*$");
        Pattern timingPattern = Pattern.compile("^\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*-->\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*$");
        do {
            // The loop ends only when the list is empty.
            if (lines.size() <= 0) return;
            try {
                // With fewer than three lines left, remove throws. The lines already taken are
                // lost, and the catch moves on.
                String indexLine = lines.remove(0);
                String timingLine = lines.remove(0);
                StringBuffer cueText = new StringBuffer(lines.remove(0));
                while (lines.size() > 0 && !"".equals(lines.get(0))) {
                    cueText.append("\n");
                    cueText.append(lines.remove(0));
                }
                Matcher indexMatcher = indexPattern.matcher(indexLine);
                Matcher timingMatcher = timingPattern.matcher(timingLine);
                // A block whose index or timing line does not match is dropped without error.
                if (indexMatcher.matches() && timingMatcher.matches()) {
                    double start = Integer.parseInt(timingMatcher.group(1)) * 3600.0 + Integer.parseInt(timingMatcher.group(2)) * 60.0 + Integer.parseInt(timingMatcher.group(3)) + Integer.parseInt(timingMatcher.group(4)) / 1000.0;
                    double end = Integer.parseInt(timingMatcher.group(5)) * 3600.0 + Integer.parseInt(timingMatcher.group(6)) * 60.0 + Integer.parseInt(timingMatcher.group(7)) + Integer.parseInt(timingMatcher.group(8)) / 1000.0;
                    this.cues.add(new Cue(Integer.parseInt(indexMatcher.group(1)), start, end, cueText.toString()));
                }
            }
            catch (Throwable throwable) {
                // malformed entries are skipped
            }
            // Blank separator lines are dropped so the next pass starts on an index line.
            while (lines.size() > 0 && "".equals(lines.get(0))) {
                lines.remove(0);
            }
        } while (true);
    }
}
