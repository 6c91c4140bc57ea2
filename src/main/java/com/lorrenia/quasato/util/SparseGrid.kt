/*
 * Stores values in a two-level SparseArray keyed by row and then column. rowCount and columnCount
 * are recomputed after every change from the highest keys, so size() counts a bounding rectangle
 * that includes empty cells. Iteration visits every cell of that rectangle in row-major order and
 * yields null for absent ones.
 */
package com.lorrenia.quasato.util

import android.util.SparseArray
import java.util.ConcurrentModificationException

class SparseGrid<T> : Iterable<Triple<Int, Int, T?>> {

    var rowCount = 0
        private set
    var columnCount = 0
        private set

    private val rows = SparseArray<SparseArray<T?>>()

    /**
     * For example, cells (0,0) and (2,4) give rowCount 3, columnCount 5 and size 15.
     */
    fun size() = rowCount * columnCount

    operator fun get(row: Int, column: Int): T? {
        return rows[row]?.get(column)
    }

    operator fun set(row: Int, column: Int, value: T) {
        if (rows[row] == null) {
            rows.put(row, SparseArray())
        }
        rows[row].put(column, value)
        updateDimensions()
    }

    fun clear() {
        for (i in 0 until rows.size()) {
            rows.valueAt(i).clear()
        }
        rows.clear()
        updateDimensions()
    }

    /**
     * The emptied row array stays in rows, so rowCount still counts its key, while columnCount
     * only counts non-empty rows.
     */
    fun remove(row: Int, column: Int): T? {
        val item = rows[row]?.get(column)
        rows[row]?.remove(column)
        updateDimensions()
        return item
    }

    override fun iterator(): Iterator<Triple<Int, Int, T?>> = GridIterator()

    private inner class GridIterator : MutableIterator<Triple<Int, Int, T?>> {
        private var row = 0
        private var column = -1

        override fun next() = nextEntry()

        override fun hasNext(): Boolean {
            // Compares the flat index of the next cell, row * columnCount + column + 1, against
            // the total cell count.
            return row * columnCount + column + 1 < size()
        }

        fun nextEntry(): Triple<Int, Int, T?> {
            // Steps one cell in row-major order; for example, with columnCount 3 at (0,2), row
            // becomes 0 + 3/3 = 1 and column becomes 0.
            row += (column + 1) / columnCount
            column = (column + 1) % columnCount
            return Triple(row, column, rows[row]?.get(column))
        }

        override fun remove() {
            this@SparseGrid.remove(row, column)
            // Clamps the column when the removal shrank columnCount.
            column = minOf(column, columnCount - 1)
        }
    }

    private fun updateDimensions() {
        if (rows.size() == 0) {
            rowCount = 0
            columnCount = 0
            return
        }
        // SparseArray keeps keys in ascending order, so the last key is the highest row.
        rowCount = rows.keyAt(rows.size() - 1) + 1
        columnCount = 0
        val rowsSize = rows.size()
        for (i in 0 until rowsSize) {
            if (rowsSize != rows.size()) throw ConcurrentModificationException()
            val cols = rows.valueAt(i)
            if (cols.size() > 0) {
                columnCount = maxOf(columnCount, cols.keyAt(cols.size() - 1) + 1)
            }
        }
    }
}
