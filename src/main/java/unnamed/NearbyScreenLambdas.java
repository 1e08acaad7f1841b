package unnamed;

// Shared composable lambda instances used by the nearby screens.
public final class NearbyScreenLambdas {
    /**
     * The instance holds no state of its own. Every lambda lives in a static field, so the getters
     * return the same objects through any reference.
     */
    @zp7
    public static final NearbyScreenLambdas instance = new NearbyScreenLambdas();
    /**
     * Each field wraps one singleton through ip1.c, using the same integer key that the singleton
     * passes to mr1.r0. For BackButtonLabel that key is -50023355. Change the two numbers together
     * or they stop matching.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> backButtonLabel = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-50023355, false, BackButtonLabel.instance);
    /**
     * needContentText and needContentTextAlt render R.string.nearby_need_content with identical
     * arguments. Only their keys differ.
     */
    @zp7
    public static va4<ir1, Integer, uic> needContentText = (va4<ir1, Integer, uic>) (va4) ip1.c(541378654, false, NeedContentText.instance);
    @zp7
    public static va4<ir1, Integer, uic> needContentTextAlt = (va4<ir1, Integer, uic>) (va4) ip1.c(-724497731, false, NeedContentTextAlt.instance);
    /**
     * Fields with a v0a receiver come from classes that check it against "$this$TextButton".
     * Fields with an e16 receiver check "$this$item", and va4 fields take no receiver.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> editIconButtonAlt = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-1816161924, false,
            EditIconButtonAlt.instance);
    @zp7
    public static xa4<v0a, ir1, Integer, uic> refreshButton = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(1361687856, false,
            RefreshButton.instance);
    /**
     * emptyQueueText and emptyQueueTextAlt share one body and differ only in key.
     */
    @zp7
    public static xa4<e16, ir1, Integer, uic> emptyQueueText = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(-1365238250, false,
            EmptyQueueText.instance);
    /**
     * Unlike receiveEmptyText, this one also passes mxb.m(14) to pvb.c.
     */
    @zp7
    public static xa4<e16, ir1, Integer, uic> receiveEmptyTextAlt = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(-550276956, false,
            ReceiveEmptyTextAlt.instance);
    @zp7
    public static xa4<e16, ir1, Integer, uic> sendListTitle = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(-1610398140, false,
            SendListTitle.instance);
    @zp7
    public static xa4<e16, ir1, Integer, uic> emptyQueueTextAlt = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(-1338649925, false,
            EmptyQueueTextAlt.instance);
    @zp7
    public static xa4<e16, ir1, Integer, uic> spacer = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(878704170, false, Spacer.instance);
    /**
     * deleteButtonLabel and confirmDeleteButton render the same delete text in the danger color
     * under different keys.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> deleteButtonLabel = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(1866372179, false,
            DeleteButtonLabel.instance);
    @zp7
    public static va4<ir1, Integer, uic> textHintLabel = (va4<ir1, Integer, uic>) (va4) ip1.c(-1369625959, false, TextHintLabel.instance);
    @zp7
    public static xa4<e16, ir1, Integer, uic> receiveEmptyText = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(157163743, false, ReceiveEmptyText.instance);
    @zp7
    public static xa4<v0a, ir1, Integer, uic> confirmDeleteButton = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-77180140, false, ConfirmDeleteButton.instance);
    /**
     * This is the accent-colored cancel text. cancelTextButton shows the same string in the hint
     * color.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> cancelButtonLabel = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-57639018, false, CancelButtonLabel.instance);
    @zp7
    public static va4<ir1, Integer, uic> deleteTextLabel = (va4<ir1, Integer, uic>) (va4) ip1.c(-1400931493, false, DeleteTextLabel.instance);
    @zp7
    public static xa4<v0a, ir1, Integer, uic> selectAllButtonLabel = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-1914455119, false,
            SelectAllButtonLabel.instance);
    @zp7
    public static xa4<e16, ir1, Integer, uic> emptyRecordsText = (xa4<e16, ir1, Integer, uic>) (xa4) ip1.c(-908744541, false,
            EmptyRecordsText.instance);
    @zp7
    public static xa4<v0a, ir1, Integer, uic> confirmButtonLabel = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(835342660, false, ConfirmButtonLabel.instance);
    @zp7
    public static xa4<v0a, ir1, Integer, uic> cancelTextButton = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(1502724550, false,
            CancelTextButton.instance);
    @zp7
    public static va4<ir1, Integer, uic> nameEditTitle = (va4<ir1, Integer, uic>) (va4) ip1.c(-877467765, false, NameEditTitle.instance);
    @zp7
    public static va4<ir1, Integer, uic> nameHintText = (va4<ir1, Integer, uic>) (va4) ip1.c(1438030853, false, NameHintText.instance);
    /**
     * editButtonWithIcon and editIconButtonAlt share one body and differ only in key.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> editButtonWithIcon = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(-1496186159, false,
            EditButtonWithIcon.instance);
    /**
     * This lambda emits nothing between its mr1 calls.
     */
    @zp7
    public static xa4<v0a, ir1, Integer, uic> emptyTopBarLambda = (xa4<v0a, ir1, Integer, uic>) (xa4) ip1.c(2119534884, false, EmptyTopBarLambda.instance);

    /**
     * The fields are not final, so each getter returns the field's value at call time. A later
     * reassignment is seen by the next caller.
     */
    @zp7
    public final xa4<v0a, ir1, Integer, uic> getBackButtonLabel() {
        return backButtonLabel;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getSpacer() {
        return spacer;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getDeleteButtonLabel() {
        return deleteButtonLabel;
    }

    @zp7
    public final va4<ir1, Integer, uic> getTextHintLabel() {
        return textHintLabel;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getReceiveEmptyText() {
        return receiveEmptyText;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getConfirmDeleteButton() {
        return confirmDeleteButton;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getCancelButtonLabel() {
        return cancelButtonLabel;
    }

    @zp7
    public final va4<ir1, Integer, uic> getDeleteTextLabel() {
        return deleteTextLabel;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getSelectAllButtonLabel() {
        return selectAllButtonLabel;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getEmptyRecordsText() {
        return emptyRecordsText;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getConfirmButtonLabel() {
        return confirmButtonLabel;
    }

    @zp7
    public final va4<ir1, Integer, uic> getNeedContentText() {
        return needContentText;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getCancelTextButton() {
        return cancelTextButton;
    }

    @zp7
    public final va4<ir1, Integer, uic> getNameEditTitle() {
        return nameEditTitle;
    }

    @zp7
    public final va4<ir1, Integer, uic> getNameHintText() {
        return nameHintText;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getEditButtonWithIcon() {
        return editButtonWithIcon;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getEmptyTopBarLambda() {
        return emptyTopBarLambda;
    }

    @zp7
    public final va4<ir1, Integer, uic> getNeedContentTextAlt() {
        return needContentTextAlt;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getEditIconButtonAlt() {
        return editIconButtonAlt;
    }

    @zp7
    public final xa4<v0a, ir1, Integer, uic> getRefreshButton() {
        return refreshButton;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getEmptyQueueText() {
        return emptyQueueText;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getReceiveEmptyTextAlt() {
        return receiveEmptyTextAlt;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getSendListTitle() {
        return sendListTitle;
    }

    @zp7
    public final xa4<e16, ir1, Integer, uic> getEmptyQueueTextAlt() {
        return emptyQueueTextAlt;
    }
}
