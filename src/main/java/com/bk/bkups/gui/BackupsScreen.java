/*
 * Lists backup zip archives and lets the user restore, favorite, delete or recover them. Archives
 * come from the Manual, Auto and Exit subfolders of the configured backup directory and from a
 * "backups" folder in the game directory, or from the "trash" subfolder only when trash mode is
 * on. loadBackups rebuilds allBackups from disk and sorts it newest first, then updateStats
 * computes the header figures and updateList copies the entries that pass the type filter and
 * search text into the list widget; every action that renames, moves or deletes a file reloads
 * through this same path. Restore unzips on a worker thread into a new numbered world folder under
 * saves, writing progress into a shared field that rendering reads and handing status changes back
 * to the client thread through minecraft.execute.
 */
package com.bk.bkups.gui;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class BackupsScreen extends Screen {
    private final Screen parent;
    private BackupList backupList;
    private EditBox searchBox;
    
    private Button filterButton;
    private Button trashButton;
    private Button btnRestore;
    private Button btnDelete;
    private Button btnFavorite;
    
    private HoverArea storageHoverArea;
    private HoverArea favHoverArea;
    
    /**
     * Every entry loaded for the current mode, unfiltered and sorted newest first; the list widget
     * shows only a filtered subset, and the header stats are computed from this full list, not
     * from the visible rows.
     */
    private final List<BackupEntry> allBackups = new ArrayList<>();
    private FilterType currentFilter = FilterType.ALL;
    /**
     * Decides both which folders loadBackups reads and what the restore and delete buttons do.
     */
    private boolean inTrashMode = false; 

    private String storageText = "";
    private int favoritesCount = 0;
    
    /**
     * A status message stays visible for 5000 ms after statusMessageTime; setStatus forces
     * statusColor to an opaque alpha.
     */
    private Component statusMessage = null;
    private long statusMessageTime = 0;
    private int statusColor = 0xFFFFFF;

    /**
     * While isRestoring is set, the action buttons are disabled and the progress bar replaces the
     * status line; restoreProgress is written by the unzip callback on the worker thread and read
     * during rendering, which treats it as a percentage from 0 to 100.
     */
    private boolean isRestoring = false;
    private double restoreProgress = 0.0;

    public BackupsScreen(Screen parent) {
        super(Component.translatable("text.bkups.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        
        // --- ZONA SUPERIOR ---
        int searchW = 140;
        // The search box is centered, then shifted 40 px left to make room for the buttons on its
        // right; each keystroke re-filters the loaded entries through updateList without reading
        // the disk again.
        searchBox = new EditBox(this.font, this.width / 2 - (searchW / 2) - 40, 22, searchW, 20, Component.translatable("text.bkups.gui.search"));
        searchBox.setResponder(text -> updateList());
        this.addRenderableWidget(searchBox);

        int btnY = 22;
        // Botones a la derecha
        int searchRightEdge = this.width / 2 - (searchW / 2) - 40 + searchW;
        int rightStart = searchRightEdge + 5; 
        
        int filterBtnW = 80;
        // Starts with an empty label that updateFilterButton fills at the end of init; each click
        // advances the filter with FilterType.next, which never yields TRASH.
        this.filterButton = Button.builder(Component.literal(""), b -> {
            currentFilter = currentFilter.next();
            updateFilterButton();
            updateList();
        }).bounds(rightStart, btnY, filterBtnW, 20).build();
        this.addRenderableWidget(filterButton);

        // BOTÓN PAPELERA
        this.trashButton = Button.builder(Component.literal("🗑"), b -> toggleTrashMode()) 
            .bounds(rightStart + filterBtnW + 5, btnY, 20, 20).build();
        this.addRenderableWidget(trashButton);

        // BOTÓN CARPETA
        this.addRenderableWidget(Button.builder(Component.literal("📁"), b -> {
            // In trash mode this opens the trash subfolder instead of the root, creating the
            // folder first if it does not exist.
            File folder = inTrashMode ? new File(getBkupsDir(), "trash") : getBkupsDir();
            if (!folder.exists()) folder.mkdirs();
            Util.getPlatform().openUri(folder.toURI());
        }).bounds(rightStart + filterBtnW + 5 + 20 + 5, btnY, 20, 20)
         .tooltip(Tooltip.create(Component.translatable("text.bkups.gui.folder_tooltip"))).build());

        // --- LISTA ---
        int listHeight = this.height - 50 - 40;
        // The list fills the space from y=50 down to 40 px above the bottom edge; the final
        // argument is the item height of 40, matching the 40-pixel rows that entries draw.
        this.backupList = new BackupList(this.minecraft, this.width, listHeight, 50, 40);
        this.addRenderableWidget(backupList);

        // --- ZONA INFERIOR ---
        int bottomY = this.height - 28;
        int centerX = this.width / 2;
        
        // The bottom row is placed relative to the center: favorite at -155 (20 wide), restore
        // from -130 to -50, delete from -45 to 35, back from 40 to 120.
        this.btnFavorite = Button.builder(Component.literal("★"), b -> actionFavorite())
            .bounds(centerX - 155, bottomY, 20, 20)
            .tooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.favorite")))
            .build();
        this.addRenderableWidget(btnFavorite);

        // In trash mode the same button recovers instead of restoring; updateTrashModeUI swaps its
        // label to match.
        this.btnRestore = Button.builder(Component.translatable("text.bkups.gui.restore"), b -> {
            if (inTrashMode) actionRecover();
            else actionRestore();
        }).bounds(centerX - 130, bottomY, 80, 20).build();
        this.addRenderableWidget(btnRestore);

        this.btnDelete = Button.builder(Component.translatable("text.bkups.gui.delete"), b -> actionDelete())
            .bounds(centerX - 45, bottomY, 80, 20).build();
        this.addRenderableWidget(btnDelete);
        
        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.back"), b -> this.onClose())
            .bounds(centerX + 40, bottomY, 80, 20).build());

        // --- HOVER AREAS ---
        this.storageHoverArea = new HoverArea(10, 25, 150, 10);
        this.addRenderableWidget(storageHoverArea);
        
        this.favHoverArea = new HoverArea(10, 37, 100, 10);
        this.favHoverArea.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.favorites_hint"))); 
        this.addRenderableWidget(favHoverArea);

        // These calls need every widget above to exist already, since they set button labels and
        // states, read the search box and fill the list; inTrashMode and currentFilter are not
        // reset here, so running init again keeps the current mode and filter.
        updateTrashModeUI();
        loadBackups();
        updateFilterButton();
        updateButtonsActive();
    }
    
    /**
     * Switching mode reloads from the other set of folders, so the filtered list, the stats and
     * the button labels all change together.
     */
    private void toggleTrashMode() {
        this.inTrashMode = !this.inTrashMode;
        updateTrashModeUI();
        loadBackups();
        updateButtonsActive();
    }
    
    /**
     * In trash mode the filter button is disabled and shows "---"; updateFilterButton returns
     * early in that mode, so the filter label is only rebuilt on the way back to normal mode.
     */
    private void updateTrashModeUI() {
        if (inTrashMode) {
            trashButton.setMessage(Component.literal("↩")); 
            filterButton.active = false;
            filterButton.setMessage(Component.literal("---"));
            btnRestore.setMessage(Component.translatable("text.bkups.gui.recover"));
            btnFavorite.active = false;
            storageHoverArea.setTooltip(Tooltip.create(Component.translatable("text.bkups.gui.trash_tooltip")));
            favHoverArea.visible = false; 
        } else {
            trashButton.setMessage(Component.literal("🗑"));
            filterButton.active = true;
            updateFilterButton(); 
            btnRestore.setMessage(Component.translatable("text.bkups.gui.restore"));
            btnFavorite.active = true; 
            storageHoverArea.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.storage_hint")));
            favHoverArea.visible = true; 
        }
    }

    /**
     * All three buttons need a selected entry and no restore in progress, so a second restore or a
     * delete cannot be started from these buttons while an archive is being unpacked; favorite is
     * also disabled in trash mode.
     */
    public void updateButtonsActive() {
        boolean selected = backupList.getSelected() != null;
        boolean busy = isRestoring;
        this.btnRestore.active = selected && !busy;
        this.btnDelete.active = selected && !busy;
        this.btnFavorite.active = selected && !busy && !inTrashMode; 
    }
    
    /**
     * ORs in a full alpha byte, e.g. 0x55FF55 becomes 0xFF55FF55; colors that already carry 0xFF
     * alpha pass through unchanged.
     */
    private void setStatus(String text, int color) {
        this.statusMessage = Component.literal(text);
        this.statusColor = 0xFF000000 | color;
        this.statusMessageTime = System.currentTimeMillis();
    }

    private File getBkupsDir() {
        return BkupsMod.resolvePath(minecraft.gameDirectory, BkupsMod.config.backupPath);
    }

    /**
     * Trash mode reads only the trash folder; normal mode reads the three type subfolders when the
     * root exists, and the legacy "backups" folder in the game directory is read either way.
     * Entries are sorted by last-modified time, newest first.
     */
    private void loadBackups() {
        allBackups.clear();
        File root = getBkupsDir();
        
        if (inTrashMode) {
            File trash = new File(root, "trash");
            if (trash.exists()) loadFromFolder(trash, FilterType.TRASH);
        } else {
            if (root.exists()) {
                loadFromFolder(new File(root, "Manual"), FilterType.MANUAL);
                loadFromFolder(new File(root, "Auto"), FilterType.AUTO);
                loadFromFolder(new File(root, "Exit"), FilterType.EXIT);
            }
            
            File legacyRoot = new File(minecraft.gameDirectory, "backups");
            if (legacyRoot.exists()) loadFromFolder(legacyRoot, FilterType.LEGACY);
        }
        
        allBackups.sort((a, b) -> Long.compare(b.dateMillis, a.dateMillis));
        updateStats();
        updateList();
    }
    
    /**
     * Only direct children whose names end in ".zip" (case-sensitive) are taken, and subfolders
     * are not scanned; listFiles can return null, in which case the folder adds nothing.
     */
    private void loadFromFolder(File folder, FilterType type) {
        if (!folder.exists() || !folder.isDirectory()) return;
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (files != null) {
            for (File f : files) allBackups.add(new BackupEntry(f, type));
        }
    }

    /**
     * Trash mode ignores the type filter. The search is a case-insensitive substring match on the
     * display name, which is cut to 35 characters plus "...", so text past that cut cannot be
     * matched. The selection is cleared if the selected entry is no longer among the rows.
     */
    private void updateList() {
        backupList.clearAll();
        String search = searchBox.getValue().toLowerCase();
        for (BackupEntry entry : allBackups) {
            if (inTrashMode || currentFilter == FilterType.ALL || entry.type == currentFilter) {
                if (search.isEmpty() || entry.name.toLowerCase().contains(search)) {
                    backupList.addBackup(entry);
                }
            }
        }
        if (backupList.getSelected() != null && !backupList.children().contains(backupList.getSelected())) {
            backupList.setSelected(null);
        }
        updateButtonsActive();
    }

    /**
     * Trash mode shows only a count. In normal mode sizes are summed over every loaded entry,
     * legacy ones included: with storageType "gb", 1610612736 bytes shows as "1.50 / <limit> GB";
     * any other type shows "<count> / <limit> BK". Each hover area is then resized to its text
     * width plus 5 px.
     */
    private void updateStats() {
        if (inTrashMode) {
            storageText = allBackups.size() + " BK";
            favoritesCount = 0;
        } else {
            long totalBytes = 0;
            int totalCount = 0;
            favoritesCount = 0;

            for (BackupEntry entry : allBackups) {
                totalBytes += entry.file.length();
                totalCount++;
                if (entry.isFavorite) favoritesCount++;
            }
            
            if (BkupsMod.config.storageType.equals("gb")) {
                double currentGB = totalBytes / (1024.0 * 1024.0 * 1024.0);
                storageText = String.format("%.2f / %d GB", currentGB, BkupsMod.config.storageLimit);
            } else {
                storageText = totalCount + " / " + BkupsMod.config.storageLimit + " BK";
            }
        }
        
        if (storageHoverArea != null) storageHoverArea.setWidth(this.font.width(storageText) + 5);
        if (favHoverArea != null && !inTrashMode) favHoverArea.setWidth(this.font.width(favoritesCount + " ⭐") + 5);
    }

    /**
     * The colors match those used for the type tag in each list row; ALL falls to the default and
     * shows white.
     */
    private void updateFilterButton() {
        if (inTrashMode) return;
        ChatFormatting fmt = switch (currentFilter) {
            case MANUAL -> ChatFormatting.GREEN;
            case AUTO -> ChatFormatting.AQUA;
            case EXIT -> ChatFormatting.RED;
            case LEGACY -> ChatFormatting.GRAY;
            default -> ChatFormatting.WHITE;
        };
        filterButton.setMessage(Component.translatable("text.bkups.filter.prefix").append(Component.literal(currentFilter.name()).withStyle(fmt)));
    }
    
    /**
     * Favoriting is a file rename that adds or removes the five-character "[Fav]" prefix, so
     * substring(5) strips exactly that prefix. Legacy entries are skipped. After the reload every
     * entry is a new object, so the selection is found again by the new file name; if the rename
     * fails, nothing changes and no status is shown.
     */
    private void actionFavorite() {
        if (inTrashMode) return; 

        BackupEntry selected = backupList.getSelected();
        if (selected == null) return;
        if (selected.type == FilterType.LEGACY) return; 
        File file = selected.file;
        String name = file.getName();
        boolean isFav = name.startsWith("[Fav]");
        String newName = isFav ? name.substring(5) : "[Fav]" + name;
        File dest = new File(file.getParentFile(), newName);
        if (file.renameTo(dest)) {
            loadBackups();
            for(BackupEntry e : backupList.children()) {
                if(e.file.getName().equals(newName)) { backupList.setSelected(e); break; }
            }
        }
        updateButtonsActive();
    }
    
    /**
     * The destination is chosen from the file name: names containing "_Auto_" go to Auto,
     * otherwise names containing "_Exit_" go to Exit, and anything else goes to Manual; e.g.
     * "World_Auto_1.zip" returns to Auto. An existing file at the destination is never
     * overwritten.
     */
    private void actionRecover() {
        BackupEntry selected = backupList.getSelected();
        if (selected == null) return;
        
        File file = selected.file;
        String name = file.getName();
        
        String destFolder = "Manual"; 
        if (name.contains("_Auto_")) destFolder = "Auto";
        else if (name.contains("_Exit_")) destFolder = "Exit";

        File targetDir = new File(getBkupsDir(), destFolder);
        if (!targetDir.exists()) targetDir.mkdirs();
        
        File dest = new File(targetDir, name);
        if (dest.exists()) {
            setStatus("Error: El archivo ya existe en destino", 0xFF5555);
            return;
        }

        if (file.renameTo(dest)) {
            setStatus("Archivo recuperado a " + destFolder, 0x55FF55);
            loadBackups();
        } else {
            setStatus("Error al recuperar archivo", 0xFF5555);
        }
    }

    /**
     * The delete is permanent when the entry is already in trash, when trash is disabled in the
     * config, or when it is a legacy entry; otherwise the file is moved to trash. The entry is
     * captured before the confirm screen opens, and the callback shows this screen again whatever
     * the answer.
     */
    private void actionDelete() {
        BackupEntry selected = backupList.getSelected();
        if (selected == null) return;

        boolean permanentDelete = inTrashMode || !BkupsMod.config.trashEnabled || selected.type == FilterType.LEGACY;

        Component title = Component.translatable("text.bkups.gui.confirm_delete_title");
        Component desc = permanentDelete 
                ? Component.translatable("text.bkups.gui.confirm_delete_desc", selected.name)
                : Component.translatable("text.bkups.gui.confirm_delete_trash_desc", selected.name);

        this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) performDelete(selected, permanentDelete);
            this.minecraft.setScreen(this);
        }, title, desc, CommonComponents.GUI_YES, CommonComponents.GUI_NO));
    }
    
    /**
     * A trash move keeps the file name unchanged, which lets actionRecover later pick the folder
     * from "_Auto_" or "_Exit_" in that name. The list is reloaded whether or not the file
     * operation succeeded.
     */
    private void performDelete(BackupEntry selected, boolean permanent) {
        if (permanent) {
            if (selected.file.delete()) setStatus(Component.translatable("text.bkups.msg.deleted").getString(), 0xFFAAAAAA);
            else setStatus(Component.translatable("text.bkups.delete_error").getString(), 0xFF5555);
        } else {
            File trashRoot = new File(getBkupsDir(), "trash");
            if (!trashRoot.exists()) trashRoot.mkdirs();
            File dest = new File(trashRoot, selected.file.getName());
            if (selected.file.renameTo(dest)) setStatus(Component.translatable("text.bkups.msg.moved_trash").getString(), 0xFFFF55);
            else setStatus(Component.translatable("text.bkups.error.move_trash").getString(), 0xFF5555);
        }
        loadBackups();
    }
    
    /**
     * Busy state is set and the buttons disabled before the worker starts; gameDirectory is read
     * here on the client thread and captured for the worker.
     */
    private void actionRestore() {
        BackupEntry selected = backupList.getSelected();
        if (selected == null) return;

        isRestoring = true;
        restoreProgress = 0.0;
        updateButtonsActive(); 
        final File gameDirectory = minecraft.gameDirectory;

        CompletableFuture.runAsync(() -> {
            try {
                File savesDir = new File(gameDirectory, "saves");
                // The new folder is named "[R<n>]_<base>_<Type>", where Type is the enum name with
                // only its first letter upper case, e.g. AUTO gives "Auto".
                String baseName = BkupsMod.getCleanName(selected.file.getName().replace(".zip", ""));
                String typeSuffix = selected.type.name().charAt(0) + selected.type.name().substring(1).toLowerCase();
                int nextR = 1;
                // n is one more than the highest number already used for the same base and type,
                // e.g. existing [R1] and [R3] folders give [R4]; Pattern.quote keeps brackets or
                // dots in the base name from acting as regex syntax.
                Pattern rPattern = Pattern.compile("^\\[R(\\d+)\\]_" + Pattern.quote(baseName) + "_" + Pattern.quote(typeSuffix) + "$");

                if (savesDir.exists()) {
                    File[] existingSaves = savesDir.listFiles(File::isDirectory);
                    if (existingSaves != null) {
                        for (File save : existingSaves) {
                            Matcher m = rPattern.matcher(save.getName());
                            if (m.matches()) {
                                int r = Integer.parseInt(m.group(1));
                                if (r >= nextR) nextR = r + 1;
                            }
                        }
                    }
                }
                
                String restoreName = String.format("[R%d]_", nextR) + baseName + "_" + typeSuffix;
                File targetDir = new File(savesDir, restoreName);
                Files.createDirectories(targetDir.toPath());
                final String finalName = targetDir.getName();
                // State that rendering reads is changed inside minecraft.execute, so the change
                // runs on the client thread rather than the worker.
                minecraft.execute(() -> setStatus(Component.translatable("text.bkups.msg.restoring_file", finalName).getString(), 0x55FFFF)); 

                // Descomprime informando el progreso a la barra
                ZipUtils.unzipWithProgress(selected.file.toPath(), targetDir.toPath(), (percent) -> {
                    // Runs on the worker thread and writes the shared progress field directly,
                    // without going through minecraft.execute.
                    restoreProgress = percent;
                });

                // The folder is passed to fixWorldFolderStructure after extraction, before
                // completion is reported.
                ZipUtils.fixWorldFolderStructure(targetDir.toPath());
                minecraft.execute(() -> {
                    isRestoring = false;
                    setStatus(Component.translatable("text.bkups.msg.restore_done").getString() + " " + Component.translatable("text.bkups.msg.new_world", finalName).getString(), 0x55FF55); 
                    updateButtonsActive(); 
                });

            } catch (Throwable t) {
                // Any Throwable clears the busy flag so the buttons come back; a partly extracted
                // target folder is not removed here.
                t.printStackTrace();
                minecraft.execute(() -> {
                    isRestoring = false;
                    setStatus(Component.translatable("text.bkups.error.critical", t.getMessage()).getString(), 0xFF5555); 
                    updateButtonsActive(); 
                });
            }
        });
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // An opaque background is filled first and the widgets are drawn over it; the stats, title
        // and status text come after the widgets, so they appear on top.
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF303030);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        
        int statX = 10;
        int statY = 25;
        int color = inTrashMode ? 0xFFFF5555 : 0xFFAAAAAA;
        guiGraphics.text(this.font, storageText, statX, statY, color);
        
        if (!inTrashMode) {
            guiGraphics.text(this.font, favoritesCount + " ⭐", statX, statY + 12, 0xFFFFAA00);
        }
        
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        if (isRestoring) {
            int barWidth = 200;
            int barHeight = 10;
            int barX = this.width / 2 - barWidth / 2;
            int barY = this.height - 55;
            guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF000000);
            // e.g. progress 37.5 fills 200 * 0.375 = 75 px of the bar.
            int fillW = (int) (barWidth * (restoreProgress / 100.0));
            guiGraphics.fill(barX, barY, barX + fillW, barY + barHeight, 0xFF55FF55);
            
            String txt = String.format("Restaurando: %.0f%%", restoreProgress);
            guiGraphics.centeredText(this.font, txt, this.width / 2, barY - 10, 0xFFFFFFFF);

        } else if (statusMessage != null && (System.currentTimeMillis() - statusMessageTime < 5000)) {
            // Messages older than 5 seconds are no longer drawn but remain stored until the next
            // setStatus.
            guiGraphics.centeredText(this.font, statusMessage, this.width / 2, this.height - 45, statusColor); 
        }
    }
    
    @Override
    public void onClose() {
        // When opened from the world selection screen, a new SelectWorldScreen with a new
        // TitleScreen parent is opened instead of returning to the earlier instance.
        if (parent instanceof SelectWorldScreen) {
            minecraft.setScreen(new SelectWorldScreen(new TitleScreen(true)));
        } else {
            minecraft.setScreen(parent);
        }
    }

    // --- ENUMS & CLASES INTERNAS ---

    private enum FilterType {
        /**
         * TRASH is only given to entries loaded from the trash folder and is never a selectable
         * filter.
         */
        ALL, MANUAL, AUTO, EXIT, LEGACY, TRASH; 
        public FilterType next() { 
            // The cycle is ALL, MANUAL, AUTO, EXIT, LEGACY, then back to ALL: after LEGACY the
            // next value is TRASH, which is replaced by ALL.
            FilterType next = values()[(this.ordinal() + 1) % values().length];
            if (next == TRASH) return ALL; 
            return next;
        }
    }

    /**
     * All display data is computed once in the constructor from the file's name, length and
     * last-modified time; size text uses GB from 1 GiB up, MB from 1 MiB up and whole KB below
     * that, e.g. 5242880 bytes gives "5.0 MB" and 500 bytes gives "0 KB".
     */
    class BackupEntry extends ObjectSelectionList.Entry<BackupEntry> implements com.bk.bkups.gui.BackupEntry {
        final File file; final String name; final FilterType type; final boolean isFavorite; final String dateStr; final String sizeStr; final long dateMillis;
        private long lastClickTime = 0;
        public BackupEntry(File file, FilterType type) {
            this.file = file; this.type = type; this.dateMillis = file.lastModified(); String rawName = file.getName(); this.isFavorite = rawName.startsWith("[Fav]");
            String cleanName = BkupsMod.getCleanName(rawName.replace(".zip", "")); if (cleanName.length() > 35) cleanName = cleanName.substring(0, 35) + "...";
            this.name = cleanName; SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm"); this.dateStr = sdf.format(new Date(dateMillis));
            long bytes = file.length(); if (bytes >= 1024*1024*1024) this.sizeStr = String.format("%.2f GB", (bytes / (1024.0*1024.0*1024.0))); else if (bytes >= 1024*1024) this.sizeStr = String.format("%.1f MB", (bytes / (1024.0*1024.0))); else this.sizeStr = (bytes / 1024) + " KB";
        }
        @Override
        public void extractContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            // Row position is looked up from this entry's index in the list, using the list's row
            // geometry exposed by BackupList.
            int index = backupList.children().indexOf(this); int top = backupList.getRowTopPub(index); int left = backupList.getRowLeftPub();
            int width = backupList.getRowWidth(); int height = 40;
            // A selected row gets a translucent fill and a 1-pixel white border on all four sides;
            // a row under the mouse gets a fainter fill only.
            if (backupList.getSelected() == this) { guiGraphics.fill(left, top, left + width, top + height, 0x33FFFFFF); int border = 0xFFFFFFFF; guiGraphics.fill(left, top, left + width, top + 1, border); guiGraphics.fill(left, top + height - 1, left + width, top + height, border); guiGraphics.fill(left, top, left + 1, top + height, border); guiGraphics.fill(left + width - 1, top, left + width, top + height, border); } 
            else if (isMouseOver) { guiGraphics.fill(left, top, left + width, top + height, 0x11FFFFFF); }
            int textX = left + 25; int line1Y = top + 6; int line2Y = top + 22;
            if (this.isFavorite) guiGraphics.text(font, "★", left + 5, top + 12, 0xFFFFAA00);
            guiGraphics.text(font, this.name, textX, line1Y, 0xFFFFFFFF);
            
            ChatFormatting typeColor = switch (type) { case MANUAL -> ChatFormatting.GREEN; case AUTO -> ChatFormatting.AQUA; case EXIT -> ChatFormatting.RED; case LEGACY -> ChatFormatting.GRAY; case TRASH -> ChatFormatting.RED; default -> ChatFormatting.GRAY; };
            Component infoLine = Component.literal("[").withStyle(ChatFormatting.DARK_GRAY).append(Component.literal(type.name()).withStyle(typeColor)).append(Component.literal("]  ").withStyle(ChatFormatting.DARK_GRAY)).append(Component.literal(dateStr).withStyle(ChatFormatting.GRAY)).append(Component.literal("  -  ").withStyle(ChatFormatting.DARK_GRAY)).append(Component.literal(sizeStr).withStyle(ChatFormatting.GRAY));
            guiGraphics.text(font, infoLine, textX, line2Y, 0xFFAAAAAA);
        }
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // A second left click on the same entry within 250 ms counts as a double click and
            // restores or recovers it, unless a restore is already running; lastClickTime is kept
            // per entry, so clicks on two different rows never combine.
            if (button == 0) { backupList.setSelected(this); updateButtonsActive(); long now = System.currentTimeMillis(); if (now - lastClickTime < 250 && !isRestoring) { if (inTrashMode) actionRecover(); else actionRestore(); } lastClickTime = now; return true; } return false;
        }
        @Override public Component getNarration() { return Component.literal(this.name); }
    }

    /**
     * Exposes the protected clear, add and row-position methods for the outer screen and its
     * entries; the setSelected override refreshes the buttons on every selection change, including
     * when updateList clears it.
     */
    class BackupList extends ObjectSelectionList<BackupEntry> implements com.bk.bkups.gui.BackupList {
        public BackupList(Minecraft minecraft, int width, int height, int top, int itemHeight) { super(minecraft, width, height, top, itemHeight); }
        public void clearAll() { this.clearEntries(); }
        public void addBackup(BackupEntry entry) { super.addEntry(entry); }
        /**
         * Rows are 40 px narrower than the list, and the scrollbar sits 10 px in from the list's
         * right edge.
         */
        @Override public int getRowWidth() { return this.width - 40; }
        @Override public int getScrollbarPosition() { return this.width - 10; }
        public int getRowTopPub(int index) { return this.getRowTop(index); }
        public int getRowLeftPub() { return this.getRowLeft(); }
        @Override public void setSelected(BackupEntry entry) { super.setSelected(entry); updateButtonsActive(); }
    }

    /**
     * Draws nothing and gives no narration; its only use is the rectangle that triggers the
     * tooltip set on it.
     */
    class HoverArea extends AbstractWidget {
        public HoverArea(int x, int y, int w, int h) { super(x, y, w, h, Component.empty()); }
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) { }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { }
    }
}
