package com.dalnoren.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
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

    public Captions(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
    }

    @TargetApi(value=21)
    public Captions(Context context, AttributeSet attributeSet, int n, int n2) {
        super(context, attributeSet, n, n2);
    }

    /**
     * Walks from the last shown cue rather than searching from the start, so cues must be sorted
     * by start time. Shows empty text when no cue covers time d.
     */
    public void updateCaption(double d) {
        int n = 0;
        int n2 = this.currentIndex;
        String string;
        if (this.cues != null && this.cues.size() > 0) {
            // With no cue shown yet (index -1), the search starts at 0 only once d reaches the
            // first cue's start. Before that n stays -1, both loops are skipped, and the text is
            // empty.
            if (n2 >= 0 || !(d >= this.cues.get(0).start)) {
                n = n2;
            }
            // step back while the cue starts after the given time
            while (n > 0 && n < this.cues.size() && this.cues.get(n).start > d) {
                n--;
            }
            // step forward while the cue has already ended
            while (n >= 0 && n < this.cues.size() - 1 && this.cues.get(n).end < d) {
                n++;
            }
            this.currentIndex = n;
            if (n >= 0 && n < this.cues.size() && this.cues.get(n) != null) {
                Cue cue = this.cues.get(n);
                // A cue covers start <= d < end, so a cue ending at d is already hidden.
                string = cue.start <= d && cue.end > d ? cue.text : "";
            } else {
                string = "";
            }
        } else {
            string = "";
        }
        // setText runs only when the caption changes, not on every call. Gravity 17 is
        // Gravity.CENTER.
        if (this.text == null || !this.text.equals(string)) {
            this.text = string;
            this.setText(string);
            this.setGravity(17);
        }
    }

    /**
     * Consumes the list as SRT-style blocks: an index line, a timing line, then text lines up to a
     * blank line. Example: "01:02:03,040" gives 3600 + 120 + 3 + 0.040 = 3723.04 s.
     */
    public void setCaptionsRAW(ArrayList<String> arrayList) {
        Pattern pattern = Pattern.compile("^\\s*([0-9]+)\\s*$");
        Pattern pattern2 = Pattern.compile("^\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*-->\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*$");
        do {
            // The loop ends only when the list is empty.
            if (arrayList.size() <= 0) return;
            try {
                // With fewer than three lines left, remove throws. The lines already taken are
                // lost, and the catch moves on.
                String string = arrayList.remove(0);
                String string2 = arrayList.remove(0);
                StringBuffer stringBuffer = new StringBuffer(arrayList.remove(0));
                while (arrayList.size() > 0 && !"".equals(arrayList.get(0))) {
                    stringBuffer.append("\n");
                    stringBuffer.append(arrayList.remove(0));
                }
                Matcher matcher = pattern.matcher(string);
                Matcher matcher2 = pattern2.matcher(string2);
                // A block whose index or timing line does not match is dropped without error.
                if (matcher.matches() && matcher2.matches()) {
                    double d = (double)Integer.parseInt(matcher2.group(1)) * 3600.0 + (double)Integer.parseInt(matcher2.group(2)) * 60.0 + (double)Integer.parseInt(matcher2.group(3)) + (double)Integer.parseInt(matcher2.group(4)) / 1000.0;
                    double d2 = (double)Integer.parseInt(matcher2.group(5)) * 3600.0 + (double)Integer.parseInt(matcher2.group(6)) * 60.0 + (double)Integer.parseInt(matcher2.group(7)) + (double)Integer.parseInt(matcher2.group(8)) / 1000.0;
                    Cue cue = new Cue(Integer.parseInt(matcher.group(1)), d, d2, stringBuffer.toString());
                    this.cues.add(cue);
                }
            }
            catch (Throwable throwable) {
                // malformed entries are skipped
            }
            // Blank separator lines are dropped so the next pass starts on an index line.
            while (arrayList.size() > 0 && "".equals(arrayList.get(0))) {
                arrayList.remove(0);
            }
        } while (true);
    }
}
