package com.lorrenia.quasato.general.recorder.performance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorrenia.quasato.audio.NoteEvent;

/**
 * A song's timed lyrics: its sentences in time order, each with its start and end (ms). start is
 * when the first sentence begins (the end of the prelude). localPath is the file it was read from;
 * mIsLyricRtl tells that its text runs right to left. In a duet, players holds who sings each line
 * (1: singer A, 2: singer B, 3: both).
 */
public class LyricInfo {

    /** The last sentence is given this long when nothing follows it. */
    static final int LAST_SENTENCE_MS = 5000;

    /** The prelude may be skipped while at least this much of it (ms) is left. */
    static final int SKIP_PRELUDE_MIN_MS = 5000;

    /** A line sung by both duet singers (and any line whose singer is not known). */
    public static final int PLAYER_BOTH = 3;

    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public String songId;
    public int start;
    public List<Sentence> sentences = new ArrayList<>();
    public String localPath;
    public boolean mIsLyricRtl;
    public List<Integer> players;

    public List<Sentence> getLyric() {
        return sentences;
    }

    public static class Sentence implements Comparable<Sentence> {
        public int start;
        public int end;
        public String text;

        public long getStartTime() {
            return start;
        }

        public long getDuration() {
            return end - start;
        }

        @Override
        public int compareTo(Sentence other) {
            return Integer.compare(start, other.start);
        }
    }

    /**
     * Reads an LRC file ("[mm:ss.xx]text" lines, several times per line allowed); null when it
     * can't be read or holds no timed line.
     */
    public static LyricInfo fromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            LyricInfo info = parse(lines);
            if (info != null) {
                info.localPath = path;
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    static LyricInfo parse(List<String> lines) {
        LyricInfo info = new LyricInfo();
        for (String line : lines) {
            Matcher matcher = TIME.matcher(line);
            List<Integer> times = new ArrayList<>();
            int textStart = 0;
            while (matcher.find() && matcher.start() == textStart) {
                int minutes = Integer.parseInt(matcher.group(1));
                int seconds = Integer.parseInt(matcher.group(2));
                String fraction = matcher.group(3);
                int millis = 0;
                if (fraction != null) {
                    millis = Integer.parseInt(fraction);
                    millis = fraction.length() == 1 ? millis * 100 : fraction.length() == 2 ? millis * 10 : millis;
                }
                times.add((minutes * 60 + seconds) * 1000 + millis);
                textStart = matcher.end();
            }
            String text = line.substring(textStart).trim();
            for (int time : times) {
                Sentence sentence = new Sentence();
                sentence.start = time;
                sentence.text = text;
                info.sentences.add(sentence);
            }
        }
        if (info.sentences.isEmpty()) {
            return null;
        }
        Collections.sort(info.sentences);
        for (int i = 0; i < info.sentences.size(); i++) {
            Sentence sentence = info.sentences.get(i);
            sentence.end = i + 1 < info.sentences.size()
                    ? info.sentences.get(i + 1).start : sentence.start + LAST_SENTENCE_MS;
        }
        info.start = info.sentences.get(0).start;
        for (Sentence sentence : info.sentences) {
            if (sentence.text.length() > 0 && !new Bidi(sentence.text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).baseIsLeftToRight()) {
                info.mIsLyricRtl = true;
                break;
            }
        }
        return info;
    }

    /** The sentences as the engine's note events (start and end, ms; no tuning constants). */
    public ArrayList<NoteEvent> getSmLyricSentBeanList() {
        ArrayList<NoteEvent> events = new ArrayList<>();
        for (Sentence sentence : sentences) {
            events.add(new NoteEvent(sentence.start, sentence.end, new ArrayList<>()));
        }
        return events;
    }

    /** Who sings the line (see players); PLAYER_BOTH when the lyric has no singer for it. */
    public int getPlayerByLine(int line) {
        if (players == null || line < 0 || line >= players.size() || players.get(line) == null) {
            return PLAYER_BOTH;
        }
        return players.get(line);
    }

    /** The start (ms) of the line sung at the time; the time itself before the first line. */
    public long getLineStartTime(long time) {
        int index = sentenceAt(time);
        return index < 0 ? time : sentences.get(index).start;
    }

    /** Whether at the time (ms) the prelude still runs with enough of it left to skip. */
    public boolean canSkipPrelude(long time) {
        return start - time >= SKIP_PRELUDE_MIN_MS;
    }

    /**
     * The index of the sentence sung at the time (ms): the last one started by then; -1 before
     * the first.
     */
    public int sentenceAt(long time) {
        int index = -1;
        for (int i = 0; i < sentences.size() && sentences.get(i).start <= time; i++) {
            index = i;
        }
        return index;
    }
}
