package com.uc.sticker.manager;

import com.uc.sticker.bean.DownloadStickerSpecial;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.download.task.DownloadDatabase;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers kept on the device: downloaded specials, downloaded stickers and the stickers
 * shared to WhatsApp. It keeps them in the download database: the specials in its special table,
 * the shares in the share_type and share_time columns of the sticker's download task.
 */
public class StickerStore {

    /**
     * The share_type of a sticker shared to WhatsApp.
     */
    private static final String SHARE_TYPE_WHATSAPP = "whatsapp";

    private static StickerStore instance = null;
    private DownloadDatabase database;

    private StickerStore() {
        database = DownloadDatabase.getInstance();
    }

    public static StickerStore getInstance() {
        if (instance == null) {
            synchronized (StickerStore.class) {
                if (instance == null)
                    instance = new StickerStore();
            }
        }
        return instance;
    }

    public int getWhatsappCount() {
        return database.countTasksByShareType(SHARE_TYPE_WHATSAPP);
    }

    /**
     * Stickers shared to WhatsApp, the last shared first.
     */
    public List<Sticker> getWhatsappStickers(int offset, int limit) {
        return toStickers(database.queryTasksByShareType(SHARE_TYPE_WHATSAPP, offset, limit));
    }

    public List<Sticker> getDownloadedStickers(int offset, int limit) {
        return toStickers(database.querySingleTasks(offset, limit));
    }

    /**
     * Stickers downloaded from the special with this id.
     */
    public List<Sticker> getStickersByFilter(int specialId, int offset, int limit) {
        return toStickers(database.queryTasksBySpecialId(specialId, offset, limit));
    }

    public List<DownloadStickerSpecial> getDownloadedSpecials(int offset, int limit) {
        return database.querySpecials(offset, limit);
    }

    /**
     * Null when no special with this id is saved.
     */
    public DownloadStickerSpecial getSpecial(int id) {
        return database.querySpecial(id);
    }

    public void saveSpecial(StickerSpecial special) {
        DownloadStickerSpecial downloaded = new DownloadStickerSpecial();
        downloaded.id = special.getId();
        downloaded.stickerSpecialIconUrl = special.iconPictureUrl;
        downloaded.name = special.getName();
        downloaded.downloadTime = System.currentTimeMillis();
        database.insertSpecial(downloaded);
    }

    /**
     * Records that the sticker was shared to WhatsApp now, on its download task.
     */
    public void markShared(Sticker sticker) {
        DownloadTask task = DownloadManager.getInstance().getTask(sticker.getStatPictureUrl());
        if (task != null) {
            task.shareType = SHARE_TYPE_WHATSAPP;
            task.sortKey = System.currentTimeMillis();
            DownloadManager.getInstance().saveTask(task);
        }
    }

    /**
     * Forgets the downloaded specials.
     */
    public void clear() {
        database.deleteAllSpecials();
    }

    private List<Sticker> toStickers(List<DownloadTask> tasks) {
        if (tasks == null) {
            return null;
        }
        List<Sticker> stickers = new ArrayList<Sticker>();
        for (DownloadTask task : tasks) {
            stickers.add(Sticker.convertToSticker(task));
        }
        return stickers;
    }
}
