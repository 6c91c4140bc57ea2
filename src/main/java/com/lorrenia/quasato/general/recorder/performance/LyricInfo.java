package com.lorrenia.quasato.general.recorder.performance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A song's timed lyrics: its sentences in time order, each with its start and end (ms). start is
 * when the first sentence begins (the end of the prelude).
 */
public class LyricInfo {

    /** The last sentence is given this long when nothing follows it. */
    static final int LAST_SENTENCE_MS = 5000;

    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public String songId;
    public int start;
    public List<Sentence> sentences = new ArrayList<>();

    public static class Sentence implements Comparable<Sentence> {
        public int start;
        public int end;
        public String text;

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
            return parse(lines);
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
        return info;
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
