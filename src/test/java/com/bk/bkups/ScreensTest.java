/*
 * Opens screens, clicks buttons, picks entries, types text and presses the quick-backup key in the
 * game, then checks the [screen], [chat] and [open] lines and the files left behind. Each test
 * starts from an empty game folder, and server subfolders run as multiplayer games without admin
 * rights.
 */
package com.bk.bkups;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The quick-backup key, the Backups screen and the buttons the mixins add, driven in the stand-in game. */
class ScreensTest {
    @TempDir
    Path game;

    @Test
    void quickBackupKeyRunsBkOrSaysNoPermission() throws Exception {
        // In singleplayer the key makes a Manual backup, while a server player without admin
        // rights is refused.
        assertTrue(Game.play(game, "key key.bkups.quick_backup").contains("[chat] [Bkups] Backup saved: Manual/New World_Manual_"));
        String out = Game.playMultiplayer(game.resolve("server"), "key key.bkups.quick_backup");
        assertTrue(out.contains("[chat] You don't have permission to make backups."), out);
    }

    @Test
    void backupsScreenListsSearchesFiltersAndCounts() throws Exception {
        Game.backup(game, "Manual/[Fav]first_Manual_2026-01-01_00-00-00.zip", 1);
        Game.backup(game, "Auto/second_Auto_2026-01-01_00-00-00.zip", 2);
        Game.backup(game, "Exit/third_Exit_2026-01-01_00-00-00.zip", 3);
        Files.createDirectories(game.resolve("backups"));
        Files.writeString(game.resolve("backups/old.zip"), "");
        String out = Game.play(game, "/bkup storage 9 backups", "open pause", "click 💾", "type sec", "type ", "click Filter: ALL");
        // The header counts 4 backups out of the limit of 9, the Legacy zip included, and 1
        // favorite.
        assertTrue(out.contains("> click 💾\n[screen] Backups\n[screen] <>  [Filter: ALL]  [🗑]  [📁 | Open folder]\n[screen] 4 / 9 BK\n[screen] 1 ⭐\n"), out);
        assertTrue(out.contains("[screen] first\n[screen] ★\n[screen] [MANUAL]"), out);
        assertTrue(out.contains("[screen] third\n[screen] [EXIT]"), out);
        assertTrue(out.contains("[screen] old\n[screen] [LEGACY]"), out);
        // Between typing sec and clearing the search field, only second is listed.
        String search = out.substring(out.indexOf("> type sec"), out.indexOf("> type \n"));
        assertTrue(search.contains("second") && !search.contains("first"), search);
        // One click moves the filter from ALL to MANUAL, which hides the Auto backup.
        String manual = out.substring(out.indexOf("> click Filter: ALL"));
        assertTrue(manual.contains("[Filter: MANUAL]") && manual.contains("first") && !manual.contains("second"), manual);
    }

    @Test
    void backupsScreenFavouritesDeletesAndRecoversFromTheTrash() throws Exception {
        Game.backup(game, "Manual/a_Manual_2026-01-01_00-00-00.zip", 1);
        Game.backup(game, "Auto/b_Auto_2026-01-01_00-00-00.zip", 2);
        // a is favorited with ★. b is deleted to the trash after confirming, then recovered from
        // the trash view, and ↩ returns to the list. The last Delete only opens the dialog.
        String out = Game.play(game, "open pause", "click 💾", "pick a", "click ★", "pick b", "click Delete", "click Yes",
            "click 🗑", "pick b", "click Recover", "click ↩", "pick b", "click Delete");
        assertTrue(out.contains("[screen] 1 ⭐"), out);
        assertTrue(out.contains("> click Delete\n[screen] Delete backup?\n[screen] Move 'b' to the trash?\n[screen] [Yes]  [No]"), out);
        assertTrue(out.contains("[screen] Backup moved to the trash."), out);
        // In the trash view the filter is inactive, ↩ replaces 🗑, and only b is counted.
        assertTrue(out.contains("> click 🗑\n[screen] Backups\n[screen] <>  [--- (inactive)]  [↩]  [📁 | Open folder]\n[screen] 1 BK\n[screen] b\n"), out);
        assertTrue(out.contains("[screen] Archivo recuperado a Auto"), out);
        assertEquals(List.of("[Fav]a_Manual_2026-01-01_00-00-00.zip"), Game.files(game, "bkups/Manual"));
        assertEquals(List.of("b_Auto_2026-01-01_00-00-00.zip"), Game.files(game, "bkups/Auto"));
        // With the trash off, the dialog warns of permanent deletion, and Yes removes b from Auto
        // without putting it in the trash.
        out = Game.play(game, "/bkup trash off", "open pause", "click 💾", "pick b", "click Delete", "click Yes");
        assertTrue(out.contains("[screen] Permanently delete 'b'? This cannot be undone."), out);
        assertEquals(List.of(), Game.files(game, "bkups/Auto"));
        assertEquals(List.of(), Game.files(game, "bkups/trash"));
    }

    @Test
    void backupsScreenRestoresANewWorldAndOpensItsFolder() throws Exception {
        Game.world(game);
        // The restore makes world [R1], and 📁 prints the URI of the bkups folder.
        String out = Game.play(game, "/bk", "open pause", "click 💾", "pick New World", "click Restore", "click 📁");
        assertTrue(out.contains("[screen] Restore complete! New world: [R1]_New World_Manual"), out);
        assertEquals(Files.readString(game.resolve(Game.WORLD + "/region/r.0.0.mca")),
            Files.readString(game.resolve("saves/[R1]_New World_Manual/region/r.0.0.mca")));
        assertTrue(out.contains("[open] " + game.toFile().toURI() + "bkups/"), out);
    }

    @Test
    void pauseButtonsOpenTheScreenBackUpAndChangeLayout() throws Exception {
        String out = Game.play(game, "open pause", "click ⚡", "click 🔃", "click 💾");
        // By default the pause menu shows Backups beside Back to Game, with Quick backup and 🔃 on
        // their own rows. 🔃 moves Quick backup to the front of the first row and saves layout 1 in
        // the config.
        assertTrue(out.contains("> open pause\n[screen] Game Menu\n[screen] [Back to Game]  [💾 | Backups]\n[screen] [⚡ | Quick backup]\n[screen] [🔃]\n"), out);
        assertTrue(out.contains("[chat] [Bkups] Backup saved: Manual/"), out);
        assertTrue(out.contains("> click 🔃\n[screen] Game Menu\n[screen] [⚡ | Quick backup]  [Back to Game]  [💾 | Backups]\n"), out);
        assertTrue(out.contains("> click 💾\n[screen] Backups\n"), out);
        assertTrue(Files.readString(game.resolve("config/bkups.json")).contains("\"pauseButtonLayout\": 1"));
    }

    @Test
    void pauseButtonsNeedAdminOnAServer() throws Exception {
        // Without admin rights both buttons are inactive with a tooltip, and clicking one only
        // reprints the menu. After the console grants admin, reopening the menu enables them.
        String out = Game.playMultiplayer(game, "open pause", "click 💾", "console bkup admin Player", "open pause");
        String refused = "[screen] [Back to Game]  [💾 (inactive) | You need backup admin permission.]\n"
            + "[screen] [⚡ (inactive) | You need backup admin permission.]\n";
        assertTrue(out.contains("> open pause\n[screen] Game Menu\n" + refused + "[screen] [🔃]\n> click 💾\n[screen] Game Menu\n" + refused), out);
        assertTrue(out.endsWith("[screen] [Back to Game]  [💾 | Backups]\n[screen] [⚡ | Quick backup]\n[screen] [🔃]\n"), out);
    }

    @Test
    void worldListOpensTheScreenAndBackReturnsToIt() throws Exception {
        // Back on the Backups screen returns to the world list it was opened from.
        String out = Game.play(game, "open worlds", "click 💾", "click Back");
        assertTrue(out.contains("> open worlds\n[screen] Select World\n[screen] [💾 | Backups]\n[screen] New World\n> click 💾\n[screen] Backups\n"), out);
        assertTrue(out.endsWith("> click Back\n[screen] Select World\n[screen] [💾 | Backups]\n[screen] New World\n"), out);
    }

    @Test
    void editWorldBackupsFolderOpensTheModsFolder() throws Exception {
        // After a path reset the button opens bkups, not the Legacy backups folder.
        String out = Game.play(game, "/bkup path reset", "open edit", "click Open Backups Folder");
        assertTrue(out.contains("[open] " + game.toFile().toURI() + "bkups/"), out);
        assertFalse(out.contains("/backups/"), out);
    }
}
