package com.lorrenia.quasato.general.utils;

/**
 * The level of a recording's grade: C 1, B 2, A 3, S 4, SS 5, SSS 6; no or another grade 0. A
 * score earns its grade by its percentage of the song's highest score.
 */
public class GradeFormatter {

    private static final String[] GRADES = {"C", "B", "A", "S", "SS", "SSS"};

    /** The least percentage of each grade above C: B 60, A 70, S 80, SS 90, SSS 95. */
    private static final int[] GRADE_PERCENTS = {60, 70, 80, 90, 95};

    /** The level of the grade that a score of percent (0 to 100) of the highest score earns. */
    public static int getGrade(int percent) {
        int level = 1;
        for (int least : GRADE_PERCENTS) {
            if (percent >= least) {
                level++;
            }
        }
        return level;
    }

    /** The grade of a level ("C" to "SSS"); "" for no or another level. */
    public static String format(int level) {
        return level >= 1 && level <= GRADES.length ? GRADES[level - 1] : "";
    }

    public static int getGradeLevel(String grade) {
        if (grade != null) {
            for (int i = 0; i < GRADES.length; i++) {
                if (GRADES[i].equalsIgnoreCase(grade.trim())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }
}
