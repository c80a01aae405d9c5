package com.bk.bkups.gui;

/**
 * Interfaz visible que define el contrato de una entrada en la lista.
 */
public interface BackupEntry {
    /**
     * Click handling is the only behaviour the list needs from an entry.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button);
}
