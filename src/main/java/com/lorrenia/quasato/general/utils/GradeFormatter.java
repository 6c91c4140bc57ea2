package com.lorrenia.quasato.general.utils;

/**
 * The level of a recording's grade: C 1, B 2, A 3, S 4, SS 5, SSS 6; no or another grade 0.
 */
public class GradeFormatter {

    private static final String[] GRADES = {"C", "B", "A", "S", "SS", "SSS"};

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
