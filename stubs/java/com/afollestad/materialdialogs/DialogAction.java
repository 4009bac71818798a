package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs' button names (see MaterialDialog).
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
