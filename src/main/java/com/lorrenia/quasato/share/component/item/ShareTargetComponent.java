package com.lorrenia.quasato.share.component.item;

/**
 * A share target row; LegoFactory registers its Model, which has no field that the factory compares.
 */
public class ShareTargetComponent {
    public static class Model {
    }
}
