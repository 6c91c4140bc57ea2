package com.lorrenia.quasato.general.bean;

/**
 * How a profile tab lays out its items: posts in a list, photos or favourites in a grid.
 */
public enum CellType {
    POST,
    PHOTOS,
    FAVORITE
}
