package com.bk.bkups.gui;

/**
 * Interfaz visible que define el contrato de la lista.
 */
public interface BackupList {
    /**
     * The scrollbar position is the only thing this contract exposes.
     */
    int getScrollbarPosition();
}
