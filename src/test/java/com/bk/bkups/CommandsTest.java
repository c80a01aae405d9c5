/*
 * Each test runs the game as a separate process through Game.play or Game.playMultiplayer, feeding
 * it typed lines. It then checks the tagged lines the game printed ([chat], [actionbar], [sound],
 * [tab], [commands], [console]) and the files left in the game folder. Settings made in one run
 * are read back from config/bkups.json in the next run on the same folder.
 */
package com.bk.bkups;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /bk and /bkup commands, typed in the stand-in game. */
class CommandsTest {
    /**
     * JUnit gives each test a new empty folder as the game directory. Subfolders such as server or
     * batch act as separate games.
     */
    @TempDir
    Path game;

    @Test
    void bkZipsTheWorldWithProgressAndChime() throws Exception {
        Game.world(game);
        // Two backups in one run: the first is named after the world, and the second is given the
        // name my:save.
        String out = Game.play(game, "/bk", "/bk my:save");
        assertTrue(out.contains("[actionbar] Backing up... 100%"), out);
        assertTrue(out.contains("[chat] [Bkups] Backup saved: Manual/New World_Manual_"), out);
        assertTrue(out.contains("[sound] minecraft:block.note_block.chime"), out);
        List<String> zips = Game.files(game, "bkups/Manual");
        // The sorted listing puts New World_ before my_save_, because uppercase N sorts before
        // lowercase m.
        assertEquals(2, zips.size(), zips.toString());
        // The colon in my:save becomes an underscore in the file name.
        assertTrue(zips.get(1).startsWith("my_save_Manual_"), zips.toString());
    }

    @Test
    void restoreMakesNumberedWorldsEqualToTheOriginal() throws Exception {
        Game.world(game);
        Game.play(game, "/bk");
        String zip = Game.files(game, "bkups/Manual").get(0);
        // Restoring the same zip twice, once unquoted and once quoted, gives the numbered worlds
        // [R1] and [R2], each named prefix, world name, then folder type.
        String out = Game.play(game, "/bkup restore " + zip, "/bkup restore \"" + zip + "\"");
        assertTrue(out.contains("[chat] [Bkups] New world: [R2]_New World_Manual"), out);
        for (String restored : List.of("saves/[R1]_New World_Manual/", "saves/[R2]_New World_Manual/")) {
            for (String file : List.of("level.dat", "region/r.0.0.mca")) {
                // The byte-for-byte match shows that zipping and unzipping keep both the top-level
                // file and a nested one.
                assertArrayEquals(Files.readAllBytes(game.resolve(Game.WORLD).resolve(file)), Files.readAllBytes(game.resolve(restored + file)));
            }
        }
        // A missing file only prints a chat message; a crash would make run throw on the nonzero
        // exit code.
        assertTrue(Game.play(game, "/bkup restore nothing.zip").contains("[chat] [Bkups] Backup file not found."));
    }

    @Test
    void legacyBackupWithItsWorldFolderRestoresFlat() throws Exception {
        // Zips in the backups folder are reached under the Legacy/ prefix in restore paths.
        Files.createDirectories(game.resolve("backups"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(game.resolve("backups/2026-01-01_12-00-00_Old.zip")))) {
            // Every entry starts with the world folder Old/, so the restore has to lift its
            // contents up one level.
            for (String entry : List.of("Old/level.dat", "Old/region/r.0.0.mca")) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each entry holds its own name as content, which the check below reads back.
                zip.write(entry.getBytes());
            }
        }
        String out = Game.play(game, "/bkup restore Legacy/2026-01-01_12-00-00_Old.zip");
        assertTrue(out.contains("[chat] [Bkups] New world: [R1]_2026-01-01_12-00-00_Old_Legacy"), out);
        assertEquals("Old/region/r.0.0.mca", Files.readString(game.resolve("saves/[R1]_2026-01-01_12-00-00_Old_Legacy/region/r.0.0.mca")));
        // Only level.dat and region remain, so no Old folder is left inside the restored world.
        assertEquals(List.of("level.dat", "region"), Game.files(game, "saves/[R1]_2026-01-01_12-00-00_Old_Legacy"));
    }

    @Test
    void heavyCompressionMakesSmallerZips() throws Exception {
        Game.world(game);
        // Both backups come from the same world, so only the compression setting differs. The
        // repeated filler text from Game.world lets the two sizes differ clearly.
        Game.play(game, "/bkup compression fast", "/bk fast", "/bkup compression heavy", "/bk heavy");
        List<String> zips = Game.files(game, "bkups/Manual");
        // In sorted order, fast_ comes before heavy_.
        long fast = Files.size(game.resolve("bkups/Manual").resolve(zips.get(0)));
        long heavy = Files.size(game.resolve("bkups/Manual").resolve(zips.get(1)));
        assertTrue(heavy < fast, heavy + " >= " + fast);
    }

    @Test
    void favAndUnfavRenameTheBackup() throws Exception {
        // Game.backup writes a file under bkups whose modification time is the given number of
        // hours in the past.
        Game.backup(game, "Auto/a_Auto.zip", 1);
        // Favoriting adds the [Fav] prefix to the file name; favoriting a name that already has
        // the prefix is refused.
        String out = Game.play(game, "/bkup fav a_Auto.zip", "/bkup fav [Fav]a_Auto.zip");
        assertTrue(out.contains("[chat] [Bkups] [Fav]a_Auto.zip is already a favorite."), out);
        assertEquals(List.of("[Fav]a_Auto.zip"), Game.files(game, "bkups/Auto"));
        // Unfavoriting strips the prefix, and a second unfavorite of the bare name is refused.
        out = Game.play(game, "/bkup unfav [Fav]a_Auto.zip", "/bkup unfav a_Auto.zip");
        assertTrue(out.contains("[chat] [Bkups] a_Auto.zip is not a favorite."), out);
        assertEquals(List.of("a_Auto.zip"), Game.files(game, "bkups/Auto"));
    }

    @Test
    void deleteMovesToTrashRefusesFavouritesAndDeletesForGood() throws Exception {
        Game.backup(game, "Manual/a.zip", 1);
        Game.backup(game, "Manual/[Fav]b.zip", 1);
        Game.backup(game, "Exit/c.zip", 1);
        // The order matters. a.zip goes to the trash, the favorite is refused, trash/a.zip is then
        // deleted for good, and with the trash off c.zip is deleted at once.
        String out = Game.play(game, "/bkup delete Manual/a.zip", "/bkup delete Manual/[Fav]b.zip", "/bkup delete trash/a.zip",
            "/bkup trash off", "/bkup delete Exit/c.zip");
        assertTrue(out.contains("[chat] [Bkups] Moved a.zip to the trash."), out);
        assertTrue(out.contains("[chat] [Bkups] Favorite backups can't be deleted."), out);
        assertTrue(out.contains("[chat] [Bkups] Permanently deleted c.zip."), out);
        assertEquals(List.of("[Fav]b.zip"), Game.files(game, "bkups/Manual"));
        assertEquals(List.of(), Game.files(game, "bkups/trash"));
        assertEquals(List.of(), Game.files(game, "bkups/Exit"));
    }

    @Test
    void trashIsRecoveredClearedAndCleanedByAgeOnTheTimer() throws Exception {
        // Ages are 25, 1 and 1 hours. The timer pass after 6000 ticks removes the old file by age.
        // new_Auto_1.zip goes back to Auto because of its _Auto_ name. Clear then finds only
        // other.zip, hence the count of 1.
        Game.backup(game, "trash/old_Auto_1.zip", 25);
        Game.backup(game, "trash/new_Auto_1.zip", 1);
        Game.backup(game, "trash/other.zip", 1);
        String out = Game.play(game, "ticks 6000", "/bkup trash recover trash/new_Auto_1.zip", "/bkup trash clear");
        assertTrue(out.contains("[chat] [Bkups] Recovered new_Auto_1.zip to the Auto folder."), out);
        assertTrue(out.contains("[chat] [Bkups] Trash emptied: 1 files deleted."), out);
        assertEquals(List.of("new_Auto_1.zip"), Game.files(game, "bkups/Auto"));
    }

    @Test
    void trashModesEmptyTheBatchOrKeepTheNewest() throws Exception {
        // Each mode runs in its own subfolder, so the two games share no files or settings.
        for (String mode : List.of("batch", "accumulated")) {
            Path dir = game.resolve(mode);
            // The files 1.zip, 2.zip and 3.zip are 1, 2 and 3 hours old.
            for (int i = 1; i <= 3; i++) Game.backup(dir, "trash/" + i + ".zip", i);
            String out = Game.play(dir, mode.equals("batch") ? "/bkup trash on 2 backups" : "/bkup trash on 2 backups accumulated");
            assertTrue(out.contains("[chat] [Bkups] Trash enabled"), out);
            // With a limit of 2, batch mode empties the trash, while accumulated mode keeps the
            // two newest files and drops 3.zip, the oldest.
            assertEquals(mode.equals("batch") ? List.of() : List.of("1.zip", "2.zip"), Game.files(dir, "bkups/trash"));
        }
    }

    @Test
    void autoBackupRunsOnTheTimerInSingleplayerOnly() throws Exception {
        // One minute is 1200 ticks, so the Auto backup is expected only after 1199 ticks plus 1.
        String out = Game.play(game, "/bkup auto on 1", "ticks 1199", "/bkup status", "ticks 1");
        assertTrue(out.contains("[chat] Auto backups: ON (every 1 min)"), out);
        assertTrue(out.contains("[chat] [Bkups] Backup saved: Auto/New World_Auto_"), out);
        Path server = game.resolve("server");
        // On a server, the same setting given from the console makes no Auto zip even after a full
        // minute.
        Game.playMultiplayer(server, "console bkup auto on 1", "ticks 1200");
        assertEquals(List.of(), Game.files(server, "bkups/Auto"));
    }

    @Test
    void exitBackupIsMadeWhenTheServerStopsAfterTheLeastSession() throws Exception {
        // The exit backup needs a session of at least 1 min: 1199 ticks make none and 1200 make
        // one. Each run is a new process, so the setting is given again.
        Game.play(game, "/bkup exit on 1", "ticks 1199");
        assertEquals(List.of(), Game.files(game, "bkups/Exit"));
        Game.play(game, "/bkup exit on 1", "ticks 1200");
        assertTrue(Game.files(game, "bkups/Exit").get(0).startsWith("New World_Exit_"));
    }

    @Test
    void storageLimitRemovesTheOldestNonFavourites() throws Exception {
        // The backups are 10, 5, 3 and 1 hours old, and the oldest of them is the favorite.
        Game.backup(game, "Manual/[Fav]fav.zip", 10);
        Game.backup(game, "Manual/a.zip", 5);
        Game.backup(game, "Auto/b.zip", 3);
        Game.backup(game, "Exit/c.zip", 1);
        // tb is rejected. Favorites are not counted: a limit of 2 for a, b and c moves a, the
        // oldest, to the trash. With the trash off, a limit of 1 deletes b for good and leaves c.
        String out = Game.play(game, "/bkup storage 2 tb", "/bkup storage 2 backups", "/bkup trash off", "/bkup storage 1 backups");
        assertTrue(out.contains("[chat] [Bkups] Invalid type. Use 'gb' or 'backups'."), out);
        assertEquals(List.of("[Fav]fav.zip"), Game.files(game, "bkups/Manual"));
        assertEquals(List.of("a.zip"), Game.files(game, "bkups/trash"));
        assertEquals(List.of(), Game.files(game, "bkups/Auto"));
        assertEquals(List.of("c.zip"), Game.files(game, "bkups/Exit"));
    }

    @Test
    void pathMovesTheBackupsFolderAndResets() throws Exception {
        Files.createDirectories(game.resolve("elsewhere"));
        // A missing folder is refused. The first /bk goes to elsewhere, which gets its own Manual
        // folder, and after the reset the next one goes back under bkups.
        String out = Game.play(game, "/bkup path nowhere", "/bkup path elsewhere", "/bk", "/bkup path reset", "/bk again");
        assertTrue(out.contains("[chat] [Bkups] That folder does not exist."), out);
        assertEquals(1, Game.files(game, "elsewhere/Manual").size());
        // The sorted listing puts the lowercase trash after the three capitalized folders.
        assertEquals(List.of("Auto", "Exit", "Manual", "trash"), Game.files(game, "bkups"));
        assertTrue(Game.files(game, "bkups/Manual").get(0).startsWith("again_Manual_"));
    }

    @Test
    void configHidesProgressMessageAndSound() throws Exception {
        // progress hide drops the action bar percentage, and manual hide mute drops the saved
        // message and the chime, yet the zip is still made.
        String out = Game.play(game, "/bkup config progress hide", "/bkup config manual hide mute", "/bk");
        assertTrue(out.contains("[chat] [Bkups] Settings for manual updated: hide / mute"), out);
        assertFalse(out.contains("[actionbar]"), out);
        assertFalse(out.contains("Backup saved"), out);
        assertFalse(out.contains("[sound]"), out);
        assertEquals(1, Game.files(game, "bkups/Manual").size());
    }

    @Test
    void reminderWarnsOnceAfterALongSessionWithoutBackup() throws Exception {
        // At 20 ticks a second, 72000 ticks is the 1 hour that noti on 1 waits for.
        String out = Game.play(game, "/bkup config noti on 1", "ticks 72000", "ticks 72000");
        assertTrue(out.contains("[chat] [Bkups] You have been playing for 1 hours without a backup. [Back up now]"), out);
        assertTrue(out.contains("[sound] minecraft:block.note_block.pling"), out);
        // Equal first and last positions mean the warning was printed only once over two hours.
        assertEquals(out.indexOf("playing for"), out.lastIndexOf("playing for"));
        // In a later run, a /bk restarts the count, so another hour passes with no warning.
        assertFalse(Game.play(game, "/bk", "ticks 72000").contains("playing for"));
    }

    @Test
    void statusAndHelpAnswerInEnglish() throws Exception {
        String out = Game.play(game, "/bkup storage 5 backups", "/bkup status", "/bkup help", "/bkup help trash");
        // With no backups, storage shows 0 out of the 5 that were set.
        assertTrue(out.contains("[chat] Storage: 0 / 5 backups"), out);
        assertTrue(out.contains("[chat]  /bkup restore < file> Restore a backup as a new world"), out);
        assertTrue(out.contains("[chat] /bkup trash on/off decides whether deleted backups go to the trash first."), out);
    }

    @Test
    void adminGrantsAndRevokesAnOrdinaryPlayer() throws Exception {
        // On a server the player starts without access. The console grants it, which resends the
        // command list with bkup and bk, and then revokes it, which sends an empty list.
        String out = Game.playMultiplayer(game, "/bkup status", "console bkup admin Player", "/bkup status",
            "console bkup unadmin Player", "/bk");
        assertTrue(out.contains("[chat] Unknown or incomplete command: bkup status"), out);
        assertTrue(out.contains("[console] [Bkups] Player can now use backup commands."), out);
        assertTrue(out.contains("[chat] [Bkups] You now have access to backup commands.\n[commands] bkup bk\n"), out);
        assertTrue(out.contains("[chat] Auto backups: ON"), out);
        assertTrue(out.contains("[commands] \n"), out);
        assertTrue(out.contains("[chat] Unknown or incomplete command: bk"), out);
    }

    @Test
    void operatorsMayRunTheCommands() throws Exception {
        // A level 4 operator listed in ops.json may run the commands without being made an admin.
        Files.writeString(game.resolve("ops.json"), "[{\"uuid\": \"0\", \"name\": \"player\", \"level\": 4}]");
        assertTrue(Game.playMultiplayer(game, "/bkup status").contains("[chat] Auto backups: ON"));
    }

    @Test
    void ownerIsProtectedAndArgumentsAreChecked() throws Exception {
        // In singleplayer the player owns the world, so admin and unadmin are both refused. The
        // argument minimum is 1, so auto on 0 fails and the interval stays at 60 min.
        String out = Game.play(game, "/bkup admin Player", "/bkup unadmin Player", "/bkup auto on 0", "/bkup status");
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of times the message appears.
        assertEquals(2, out.split("The world owner's permissions can't be changed.", -1).length - 1, out);
        assertTrue(out.contains("[chat] Integer must not be less than 1, found 0"), out);
        assertTrue(out.contains("[chat] Auto backups: ON (every 60 min)"), out);
    }

    @Test
    void tabCompletesFileNamesAndWords() throws Exception {
        Game.backup(game, "Manual/a.zip", 1);
        Game.backup(game, "Manual/[Fav]b.zip", 1);
        Game.backup(game, "trash/c.zip", 1);
        Files.createDirectories(game.resolve("backups"));
        Files.writeString(game.resolve("backups/old.zip"), "");
        // Each tab line asks for completions of a partly typed command, and every suggestion
        // prints as its own [tab] line.
        String out = Game.play(game, "tab /bkup restore ", "tab /bkup fav ", "tab /bkup trash recover ", "tab /bkup config a");
        // Restore offers every backup, favorites and Legacy ones included, each in quotes.
        for (String file : List.of("a.zip", "[Fav]b.zip", "Legacy/old.zip")) assertTrue(out.contains("[tab] \"" + file + "\"\n"), out);
        // fav offers only a.zip, because [Fav]b.zip is already a favorite; the next > shows that
        // nothing else follows.
        assertTrue(out.contains("> tab /bkup fav \n[tab] \"a.zip\"\n>"), out);
        assertTrue(out.contains("[tab] \"trash/c.zip\""), out);
        // Completions keep the tree order: all, then auto.
        assertTrue(out.contains("> tab /bkup config a\n[tab] all\n[tab] auto\n"), out);
        // On a server a player without access gets no completions at all.
        assertFalse(Game.playMultiplayer(game.resolve("server"), "tab /b").contains("[tab]"));
    }

    @Test
    void settingsAreKeptInTheConfigFile() throws Exception {
        Game.play(game, "/bkup storage 3 backups", "/bkup compression heavy");
        assertTrue(Files.readString(game.resolve("config/bkups.json")).contains("\"compression\": \"heavy\""));
        assertTrue(Game.play(game, "/bkup status").contains("[chat] Storage: 0 / 3 backups"));
        // An empty config falls back to the default of 5 GB.
        Files.writeString(game.resolve("config/bkups.json"), "");
        assertTrue(Game.play(game, "/bkup status").contains("[chat] Storage: 0.00 / 5 GB"));
        // A config that cannot be parsed also falls back to the defaults, and the file is left as
        // it was.
        Files.writeString(game.resolve("config/bkups.json"), "{\"admins\": [\"alex\"");
        assertTrue(Game.play(game, "/bkup status").contains("[chat] Storage: 0.00 / 5 GB"));
        assertEquals("{\"admins\": [\"alex\"", Files.readString(game.resolve("config/bkups.json")));
    }
}
