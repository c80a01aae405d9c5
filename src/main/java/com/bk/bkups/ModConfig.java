/*
 * Persisted settings stored as pretty-printed JSON in bkups.json in the loader's config directory,
 * with Gson mapping the public fields directly. load returns the parsed file. If the file is
 * absent or parses to null, load builds defaults and writes them out. If reading or parsing fails,
 * it logs the error and returns defaults without touching the file. save serializes the current
 * field values over the file.
 */
package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class ModConfig {
    private static final File CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("bkups.json").toFile();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public List<String> admins = new ArrayList<>();
    public boolean autoEnabled = true;
    public int backupIntervalMinutes = 60;
    public boolean exitEnabled = true;
    public int minExitMinutes = 30;
    public boolean reminderEnabled = true;
    public int reminderHours = 3;
    public int storageLimit = 5;
    public String storageType = "gb";
    public String backupPath = "bkups";
    public boolean trashEnabled = true;
    public int trashLimit = 24;
    public String trashType = "hours";
    public String compression = "fast";

    // Configuracion de notificaciones de backups
    public boolean hideManual = false;
    public boolean soundManual = true;
    public boolean hideAuto = false;
    public boolean soundAuto = true;
    public boolean showProgress = true;

    // Layout de botones de pausa/exit
    public int pauseButtonLayout = 0;

    public static ModConfig load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                ModConfig config = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file, so that case falls through to writing
                // defaults.
                if (config != null) return config;
            } catch (IOException | JsonParseException e) {
                BkupsMod.LOGGER.error("Error cargando configuracion", e);
                // Defaults are returned without saving, so a malformed file is left on disk for
                // the user to repair.
                return new ModConfig();
            }
        }
        ModConfig config = new ModConfig();
        config.save();
        return config;
    }

    public void save() {
        // FileWriter truncates the existing file first. On failure the error is only logged and
        // the in-memory values stay as they are.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            BkupsMod.LOGGER.error("Error guardando configuracion", e);
        }
    }
}
