/*
 * A single shared instance that forwards each history event to EditHistoryBus, so the panels
 * record undoable changes without reaching the bus themselves.
 */
package operation;

import core.lib.editor.edit.history.EditHistoryBus;
import core.lib.editor.edit.history.HistoryEvent;

/**
 * Entry point of the text sticker panels for undoable changes: each operation goes onto the
 * editor's history.
 */
public class OperationManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final OperationManager INSTANCE = new OperationManager();

    public static OperationManager getInstance() {
        return INSTANCE;
    }

    public void addOperation(HistoryEvent operation) {
        EditHistoryBus.getInstance().post(operation);
    }
}
