package event;

/**
 * Bus event: a sticker went onto an editor canvas, so the recent-sticker lists refresh.
 */
public class StickerAddedEvent {
}
