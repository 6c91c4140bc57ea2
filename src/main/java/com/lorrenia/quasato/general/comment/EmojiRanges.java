/*
 * Scans part of a text for emoji and returns a SparseIntArray mapping each index inside an emoji,
 * plus the index just past it, to the index where that emoji starts, so a caller walking backwards
 * can step over a multi-char emoji without splitting it. A char in 57345..58679, a code point
 * above 0xFF in the listed ranges, a keycap base followed by 8419 (optionally with 65039 between),
 * or any code point followed by one in 0x1F3FB..0x1F3FF each count as one emoji. Returns null only
 * when the text is null.
 */
package com.lorrenia.quasato.general.comment;

import android.util.SparseIntArray;

public final class EmojiRanges {

    public static SparseIntArray getEmojiRanges(CharSequence cs, int begin, int length) {
        if (cs == null) {
            return null;
        }
        SparseIntArray sparseIntArray = new SparseIntArray();
        int len = cs.length();
        // Clamps the end of the scan: begin 10, length 5, text length 30 gives end 15, so indices
        // 10..14 are scanned; a negative length or one reaching past the text scans to the end.
        if (length >= 0 && length < len - begin) {
            len = begin + length;
        }
        int index = begin;
        while (index < len) {
            char ch = cs.charAt(index);
            boolean isCustomEmojiChar = false;
            boolean isUnicodeEmojiChar = false;
            int charLength = 1;
            // A custom emoji char always has length 1 and skips all the code point checks below.
            if (isPrivateUseArea(ch)) {
                isCustomEmojiChar = isCustomEmojiChar(ch) != 0;
            }
            if (!isCustomEmojiChar) {
                // codePointAt reads a surrogate pair as one code point, which makes charLength 2.
                int codePoint = Character.codePointAt(cs, index);
                charLength = Character.charCount(codePoint);
                if (codePoint > 0xFF) {
                    isUnicodeEmojiChar = isEmojiCodePoint(codePoint) != 0;
                }
                int nextIndex = index + charLength;
                if (nextIndex < len) {
                    int nextCodePoint = Character.codePointAt(cs, nextIndex);
                    if (nextCodePoint == 65039) {
                        int emptyCharLength = Character.charCount(nextCodePoint);
                        // Three-part sequence: when the base is not a keycap base both extra
                        // lengths are zeroed so only the base is consumed; when 65039 is not
                        // followed by 8419, charLength is unchanged and 65039 is scanned on the
                        // next pass.
                        if (nextIndex + emptyCharLength < len) {
                            int fourthCodePoint = Character.codePointAt(cs, nextIndex + emptyCharLength);
                            if (fourthCodePoint == 8419) {
                                int cs4Length = Character.charCount(fourthCodePoint);
                                if (isKeycapBase(codePoint) != 0) {
                                    isUnicodeEmojiChar = true;
                                } else {
                                    emptyCharLength = 0;
                                    cs4Length = 0;
                                }
                                charLength += emptyCharLength + cs4Length;
                            }
                        }
                    } else {
                        // Two-part sequence without 65039, handled the same way.
                        if (nextCodePoint == 8419) {
                            int emptyCharLength = Character.charCount(nextCodePoint);
                            if (isKeycapBase(codePoint) == 0) {
                                emptyCharLength = 0;
                            } else {
                                isUnicodeEmojiChar = true;
                            }
                            charLength += emptyCharLength;

                        } else {
                            // A following code point in this range makes the pair one emoji even
                            // if the base was in no listed range.
                            if (nextCodePoint >= 0x1F3FB && nextCodePoint <= 0x1F3FF) {
                                isUnicodeEmojiChar = true;
                                charLength += Character.charCount(nextCodePoint);
                            }
                        }
                    }
                }
            }
            if (isCustomEmojiChar || isUnicodeEmojiChar) {
                // The bound is inclusive: a surrogate-pair emoji at index 5 maps keys 5, 6 and 7
                // to 5, so looking up the exclusive end 7 finds the start; an emoji starting at 7
                // later overwrites key 7 with 7.
                for (int j = index; j <= index + charLength; j++) {
                    sparseIntArray.put(j, index);
                }
            }
            index += charLength;
        }
        return sparseIntArray;
    }

    private static int isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1F5FF)
                || (codePoint >= 0x1F600 && codePoint <= 0x1F64F)
                || (codePoint >= 0x1F680 && codePoint <= 0x1F6FF)
                || (codePoint >= 0x2600 && codePoint <= 0x2B55) ? 1 : 0;
    }

    private static boolean isPrivateUseArea(char ch) {
        // True when the top four bits of the char equal 14, that is for 0xE000..0xEFFF.
        return ((int) ch) >> 12 == 14;
    }

    private static int isCustomEmojiChar(char ch) {
        return (ch >= 57345 && ch <= 58679) ? 1 : 0;
    }

    private static int isKeycapBase(int codePoint) {
        return (codePoint == 35 || codePoint == 42 || (codePoint >= 48 && codePoint <= 57)) ? 1 : 0;
    }

}
