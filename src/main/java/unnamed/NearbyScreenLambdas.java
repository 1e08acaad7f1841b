/*
 * Builds one wrapped function per class at class initialization and exposes each through a public
 * static field and a matching getter. Each field hands a class's shared instance to ip1.c together
 * with the same integer key that class passes to mr1.r0. The result is cast to Function3 for
 * classes that take a receiver, or to Function2 for those that do not. Every getter returns the
 * field's current static value, so reassigning a field changes what its getter returns.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;

// Shared composable lambda instances used by the nearby screens.
public final class NearbyScreenLambdas {
    @NotNull
    public static final NearbyScreenLambdas instance = new NearbyScreenLambdas();
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> backButtonLabel = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-50023355, false, BackButtonLabel.instance);
    @NotNull
    public static Function2<ir1, Integer, Unit> needContentText = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(541378654, false, NeedContentText.instance);
    @NotNull
    public static Function2<ir1, Integer, Unit> needContentTextAlt = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(-724497731, false, NeedContentTextAlt.instance);
    /**
     * Fields with a v0a receiver come from classes that check it against "$this$TextButton".
     * Fields with an e16 receiver check "$this$item", and Function2 fields take no receiver.
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> editIconButtonAlt = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-1816161924, false,
            EditIconButtonAlt.instance);
    /**
     * Wraps RefreshButton, which calls ey4.c and pvb.c using AppIcons.INSTANCE.refreshIcon() and
     * R.string.nearby_direct_refresh.
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> refreshButton = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(1361687856, false,
            RefreshButton.instance);
    /**
     * emptyQueueText and emptyQueueTextAlt wrap classes whose bodies differ only in key.
     */
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> emptyQueueText = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(-1365238250, false,
            EmptyQueueText.instance);
    /**
     * Wraps ReceiveEmptyTextAlt, which passes mxb.m(14) where ReceiveEmptyText, wrapped by
     * receiveEmptyText, passes 0L.
     */
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> receiveEmptyTextAlt = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(-550276956, false,
            ReceiveEmptyTextAlt.instance);
    /**
     * Wraps SendListTitle, which makes an h0b.a call sized with fu2.g(18) before calling
     * QsComponentsKt.sectionTitle.
     */
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> sendListTitle = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(-1610398140, false,
            SendListTitle.instance);
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> emptyQueueTextAlt = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(-1338649925, false,
            EmptyQueueTextAlt.instance);
    /**
     * Wraps Spacer, whose only call besides the guarded mr1 calls is h0b.a with fu2.g(20).
     */
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> spacer = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(878704170, false, Spacer.instance);
    /**
     * deleteButtonLabel and confirmDeleteButton wrap classes that pass the same string and
     * danger() color, under different keys.
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> deleteButtonLabel = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(1866372179, false,
            DeleteButtonLabel.instance);
    /**
     * Function2 field: its class takes no receiver and masks $changed with 0xb instead of 0x51.
     */
    @NotNull
    public static Function2<ir1, Integer, Unit> textHintLabel = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(-1369625959, false, TextHintLabel.instance);
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> receiveEmptyText = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(157163743, false, ReceiveEmptyText.instance);
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> confirmDeleteButton = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-77180140, false, ConfirmDeleteButton.instance);
    /**
     * Passes the cancel string with accent(). cancelTextButton wraps a class that passes the same
     * string with hint().
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> cancelButtonLabel = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-57639018, false, CancelButtonLabel.instance);
    /**
     * Passes R.string.nearby_delete like deleteButtonLabel, but with no receiver and 0L in the
     * color position.
     */
    @NotNull
    public static Function2<ir1, Integer, Unit> deleteTextLabel = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(-1400931493, false, DeleteTextLabel.instance);
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> selectAllButtonLabel = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-1914455119, false,
            SelectAllButtonLabel.instance);
    @NotNull
    public static Function3<e16, ir1, Integer, Unit> emptyRecordsText = (Function3<e16, ir1, Integer, Unit>) (Function3) ip1.c(-908744541, false,
            EmptyRecordsText.instance);
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> confirmButtonLabel = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(835342660, false, ConfirmButtonLabel.instance);
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> cancelTextButton = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(1502724550, false,
            CancelTextButton.instance);
    /**
     * Passes R.string.nearby_settings_name_edit with 0L in the color position.
     */
    @NotNull
    public static Function2<ir1, Integer, Unit> nameEditTitle = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(-877467765, false, NameEditTitle.instance);
    @NotNull
    public static Function2<ir1, Integer, Unit> nameHintText = (Function2<ir1, Integer, Unit>) (Function2) ip1.c(1438030853, false, NameHintText.instance);
    /**
     * editButtonWithIcon and editIconButtonAlt wrap classes with identical bodies, under keys
     * -1496186159 and -1816161924.
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> editButtonWithIcon = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(-1496186159, false,
            EditButtonWithIcon.instance);
    /**
     * Wraps a class whose content makes no call besides the guarded mr1 calls and composer.X().
     */
    @NotNull
    public static Function3<v0a, ir1, Integer, Unit> emptyTopBarLambda = (Function3<v0a, ir1, Integer, Unit>) (Function3) ip1.c(2119534884, false, EmptyTopBarLambda.instance);

    /**
     * Returns whatever backButtonLabel holds now. The field is public, static and not final, so
     * any class can replace it.
     */
    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getBackButtonLabel() {
        return backButtonLabel;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getSpacer() {
        return spacer;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getDeleteButtonLabel() {
        return deleteButtonLabel;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getTextHintLabel() {
        return textHintLabel;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getReceiveEmptyText() {
        return receiveEmptyText;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getConfirmDeleteButton() {
        return confirmDeleteButton;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getCancelButtonLabel() {
        return cancelButtonLabel;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getDeleteTextLabel() {
        return deleteTextLabel;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getSelectAllButtonLabel() {
        return selectAllButtonLabel;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getEmptyRecordsText() {
        return emptyRecordsText;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getConfirmButtonLabel() {
        return confirmButtonLabel;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getNeedContentText() {
        return needContentText;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getCancelTextButton() {
        return cancelTextButton;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getNameEditTitle() {
        return nameEditTitle;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getNameHintText() {
        return nameHintText;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getEditButtonWithIcon() {
        return editButtonWithIcon;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getEmptyTopBarLambda() {
        return emptyTopBarLambda;
    }

    @NotNull
    public final Function2<ir1, Integer, Unit> getNeedContentTextAlt() {
        return needContentTextAlt;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getEditIconButtonAlt() {
        return editIconButtonAlt;
    }

    @NotNull
    public final Function3<v0a, ir1, Integer, Unit> getRefreshButton() {
        return refreshButton;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getEmptyQueueText() {
        return emptyQueueText;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getReceiveEmptyTextAlt() {
        return receiveEmptyTextAlt;
    }

    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getSendListTitle() {
        return sendListTitle;
    }

    /**
     * Like every getter here, it reads the static field at call time, not a value taken when the
     * instance was created.
     */
    @NotNull
    public final Function3<e16, ir1, Integer, Unit> getEmptyQueueTextAlt() {
        return emptyQueueTextAlt;
    }
}
