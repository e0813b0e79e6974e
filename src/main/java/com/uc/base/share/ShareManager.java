package com.uc.base.share;

import share.impl.SharePanelController;

/**
 * Creates the share instances by kind. TypePreset is the bottom sheet of preset targets.
 */
public class ShareManager {

    public enum Type {
        TypePreset
    }

    public static IShare createShareInstance(Type type) {
        switch (type) {
            case TypePreset:
                return new SharePanelController();
            default:
                throw new IllegalArgumentException("Unknown share type: " + type);
        }
    }
}
