package core.lib.editor.edit.history;

/**
 * One undoable step of the photo editor, kept on the stacks of {@link EditHistoryBus}.
 */
public abstract class HistoryEvent {
}
