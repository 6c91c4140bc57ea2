package com.lorrenia.framework.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RandomUtils {
    /**
     * 根据列表及所需大小，产生这个列表的一部分，这个列表可以无序。
     *
     * @param source       业务数据列表
     * @param expectedSize 期待大小
     * @param <T>          列表中的数据类型
     * @return 新的列表
     */
    public <T> List<T> randomSelect(final List<T> source, Integer expectedSize) {
        // Result order follows HashSet iteration, not source order. A null or empty source gives
        // an empty list.
        List<T> result = new ArrayList<>();

        if (source == null || source.isEmpty()) {
            return result;
        }
        Set<Integer> indices = randomIndices(source.size(), expectedSize);
        for (Integer index : indices) {
            result.add(source.get(index));
        }
        return result;
    }

    /**
     * 根据列表及所需大小，产生这个列表的一部分的索引
     *
     * @param sourceSize   源列表的大小
     * @param expectedSize 期待大小
     */
    public Set<Integer> randomIndices(final Integer sourceSize, Integer expectedSize) {
        // Below half, it draws the wanted indices. Otherwise it draws the indices to drop, so the
        // number of draws stays small. For example, size 10 and expected 8 draws only 2 excluded
        // indices.
        if (isSparseSelection(sourceSize, expectedSize)) {
            return pickDistinctIndices(sourceSize, expectedSize);
        } else {
            return pickComplementIndices(sourceSize, expectedSize);
        }
    }

    private Boolean isSparseSelection(Integer size, Integer expectedSize) {
        // Uses integer division: for size 5 the threshold is 2, so an expectedSize of 2 takes the
        // complement path.
        return expectedSize < size / 2 ? Boolean.TRUE : Boolean.FALSE;
    }

    private Set<Integer> pickDistinctIndices(final Integer size, Integer expectedSize) {
        Set<Integer> randomIndices = new HashSet<>();
        // Loops until the set holds expectedSize distinct values, so expectedSize must be from 0
        // to size.
        while (randomIndices.size() != expectedSize) {
            randomIndices.add(randomInt(0, size));
        }
        return randomIndices;
    }

    private Set<Integer> pickComplementIndices(final Integer size, Integer expectedSize) {
        Set<Integer> excludeIndices = new HashSet<>();
        // Loops until size - expectedSize distinct values are drawn, so that count must be at most
        // size; a count of zero or below draws none.
        while (excludeIndices.size() < size - expectedSize) {
            excludeIndices.add(randomInt(0, size));
        }

        Set<Integer> all = allIndices(size);
        all.removeAll(excludeIndices);
        return all;
    }

    private Set<Integer> allIndices(final Integer size) {
        Set<Integer> all = new HashSet<>();
        for (int i = 0; i < size; i++) {
            all.add(i);
        }
        return all;
    }

    /**
     * With min 0, nextInt(max) is already below max + 1, so the result lies in [0, max). For
     * example, randomInt(0, 10) gives 0 to 9. max must be positive.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }
}
