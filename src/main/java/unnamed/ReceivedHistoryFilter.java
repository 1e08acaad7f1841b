/*
 * Turns a list of received transfer items into category tabs and into the newest-first list shown
 * for a chosen tab. An item counts anywhere only when it is in SAVED state and has non-empty text
 * (text items) or a non-empty file path (other items). isSavedWithContent is that shared gate for
 * buildTabs, filterItems, countSaved and addOrReplaceItem. buildTabs yields an all tab followed by
 * one tab per detected kind, findTabById picks the selected tab with a fallback to the first, and
 * filterItems narrows by that tab's kind. addOrReplaceItem merges an item into a list without
 * changing the list passed in, and uses isSameItem to find duplicates.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.StringRes;
import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SourceDebugExtension("SMAP\nReceivedHistoryUi.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ReceivedHistoryUi.kt\ncom/rennovex/quickshare/phone/p2p/ReceivedHistoryUi\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 3 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,86:1\n1774#2,4:87\n766#2:91\n857#2,2:92\n1774#2,4:104\n288#2,2:111\n766#2:113\n857#2,2:114\n1054#2:116\n766#2:117\n857#2,2:118\n350#2,7:121\n11383#3,9:94\n13309#3:103\n13310#3:109\n11392#3:110\n1#4:108\n1#4:120\n*S KotlinDebug\n*F\n+ 1 ReceivedHistoryUi.kt\ncom/rennovex/quickshare/phone/p2p/ReceivedHistoryUi\n*L\n39#1:87,4\n42#1:91\n42#1:92,2\n45#1:104,4\n52#1:111,2\n56#1:113\n56#1:114,2\n56#1:116\n60#1:117\n60#1:118,2\n70#1:121,7\n44#1:94,9\n44#1:103\n44#1:109\n44#1:110\n44#1:108\n*E\n")
@StabilityInferred(parameters = 1)
public final class ReceivedHistoryFilter {

    /**
     * Same literal that buildTabs gives the all tab as its id, so a selected id can be compared
     * against it.
     */
    @NotNull
    public static final String ALL_TAB_ID = "all";
    public static final int VERSION = 0;

    /**
     * Stateless singleton. buildTabs and addOrReplaceItem call back into it for label and
     * duplicate lookups.
     */
    @NotNull
    public static final ReceivedHistoryFilter INSTANCE = new ReceivedHistoryFilter();

    /**
     * Immutable value for one tab: id, title string resource, optional kind filter and item count.
     * buildTabs uses "all" or a Kind name as the id. Equality and hashing cover all four fields.
     */
    @StabilityInferred(parameters = 1)
    public static final class Tab {

        public static final int VERSION = 0;

        @NotNull
        public final String tabId;
        public final int titleRes;

        /**
         * Null means no kind filter, as on the all tab. filterItems and disabledCount both branch
         * on this.
         */
        @androidx.annotation.Nullable
        public final FileKindDetector.Kind kind;
        /**
         * Number of saved items the tab covers when built by buildTabs.
         */
        public final int count;

        public Tab(@NotNull String id, @StringRes int titleRes, @androidx.annotation.Nullable FileKindDetector.Kind kind, int count) {
            Intrinsics.checkNotNullParameter(id, "id");
            this.tabId = id;
            this.titleRes = titleRes;
            this.kind = kind;
            this.count = count;
        }

        /**
         * Each set bit in mask keeps the existing field instead of the argument: 1 is id, 2 is
         * titleRes, 4 is kind, 8 is count. For example, mask 6 keeps titleRes and kind and takes
         * id and count from the arguments.
         */
        public static Tab copy$default(Tab tab, String id, int titleRes, FileKindDetector.Kind kind, int count, int mask, Object marker) {
            return tab.copy((mask & 1) != 0 ? tab.tabId : id, (mask & 2) != 0 ? tab.titleRes : titleRes,
                    (mask & 4) != 0 ? tab.kind : kind, (mask & 8) != 0 ? tab.count : count);
        }

        @NotNull
        public final String component1() {
            return this.tabId;
        }

        public final int component2() {
            return this.titleRes;
        }

        @androidx.annotation.Nullable
        public final FileKindDetector.Kind component3() {
            return this.kind;
        }

        public final int component4() {
            return this.count;
        }

        @NotNull
        public final Tab copy(@NotNull String id, @StringRes int titleRes, @androidx.annotation.Nullable FileKindDetector.Kind kind, int count) {
            Intrinsics.checkNotNullParameter(id, "id");
            return new Tab(id, titleRes, kind, count);
        }

        @NotNull
        public final String getId() {
            return this.tabId;
        }

        public final int getTitle() {
            return this.titleRes;
        }

        @androidx.annotation.Nullable
        public final FileKindDetector.Kind getKindOrNull() {
            return this.kind;
        }

        public final int getTotal() {
            return this.count;
        }

        @Override
        @NotNull
        public String toString() {
            String id = this.tabId;
            int titleRes = this.titleRes;
            FileKindDetector.Kind kind = this.kind;
            int count = this.count;
            return "Tab(id=" + id + ", titleRes=" + titleRes + ", kind=" + kind + ", count=" + count + ")";
        }

        @Override
        public int hashCode() {
            // Computes ((id hash * 31 + titleRes) * 31 + kind hash) * 31 + count, with a null kind
            // contributing 0.
            int result = (this.tabId.hashCode() * 31 + this.titleRes) * 31;
            return (result + (this.kind == null ? 0 : this.kind.hashCode())) * 31 + this.count;
        }

        @Override
        public boolean equals(@androidx.annotation.Nullable Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof Tab)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tabId, ((Tab) o).tabId)) {
                return false;
            } else if (this.titleRes != ((Tab) o).titleRes) {
                return false;
            } else if (this.kind != ((Tab) o).kind) {
                return false;
            } else {
                return this.count == ((Tab) o).count;
            }
        }
    }

    @NotNull
    public final List<ReceivedItem> filterItems(@NotNull List<ReceivedItem> items, @NotNull Tab tab) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Unsaved items and items without content are dropped before sorting and filtering, so no
        // tab ever shows them.
        Collection<ReceivedItem> saved = new ArrayList<>();

        for (ReceivedItem item : items) {
            if (this.isSavedWithContent(item)) {
                saved.add(item);
            }
        }

        // Newest first by timestamp. The result is a new list, so the input order is untouched.
        List<ReceivedItem> result = CollectionsKt.sortedWith(saved, new TimeDescendingComparator<>());
        // The all tab has no kind and returns every saved item. A kind tab keeps only items whose
        // detected kind, from name and text flag, equals the tab's kind.
        if (tab.getKindOrNull() != null) {
            List<ReceivedItem> ofKind = new ArrayList<>();

            for (ReceivedItem item : result) {
                if (FileKindDetector.INSTANCE.detect(item.getName(), item.isText()) == tab.getKindOrNull()) {
                    ofKind.add(item);
                }
            }

            result = ofKind;
        }

        return result;
    }

    @androidx.annotation.Nullable
    public final String getNonEmptyName(@NotNull ReceivedItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Despite the method name, this reads the file path. An empty path is turned into null so
        // callers can check a single case.
        String name = item.getFilePath();
        return name == null || name.length() <= 0 ? null : name;
    }

    public final boolean isSavedWithContent(@NotNull ReceivedItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Text items are judged by their text and all others by their file path. Each must be
        // non-null and non-empty.
        if (item.getStatus() != TransferState.SAVED) {
            return false;
        } else if (item.isText()) {
            CharSequence text = item.getText();
            if (text == null || text.length() == 0) {
                return false;
            }
        } else {
            CharSequence location = item.getFilePath();
            if (location == null || location.length() == 0) {
                return false;
            }
        }

        return true;
    }

    // Same non-zero id and timestamp, or the same non-empty name when neither item is text.
    public final boolean isSameItem(ReceivedItem first, ReceivedItem second) {
        // An id of 0 never matches on its own, so two items that both have id 0 fall through to
        // the path comparison.
        if (first.getId() == second.getId() && first.getId() != 0L && first.getTimeMillis() == second.getTimeMillis()) {
            return true;
        }
        CharSequence firstName = this.getNonEmptyName(first);
        String secondName = this.getNonEmptyName(second);
        // Path matches only count between two non-text items. Text items can therefore match only
        // by id and time.
        return firstName != null && firstName.length() != 0 && Intrinsics.areEqual(firstName, secondName)
                && !first.isText() && !second.isText();
    }

    @StringRes
    public final int getKindLabelRes(@NotNull FileKindDetector.Kind kind) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        int labelRes;
        // Every Kind constant needs a case here. Anything else reaches the default branch and
        // throws NoWhenBranchMatchedException.
        switch (kind) {
            case IMAGE:
                labelRes = R.string.nearby_kind_image;
                break;
            case VIDEO:
                labelRes = R.string.nearby_kind_video;
                break;
            case AUDIO:
                labelRes = R.string.nearby_kind_audio;
                break;
            case DOCUMENT:
                labelRes = R.string.nearby_kind_document;
                break;
            case SPREADSHEET:
                labelRes = R.string.nearby_kind_sheet;
                break;
            case PRESENTATION:
                labelRes = R.string.nearby_kind_slides;
                break;
            case ARCHIVE:
                labelRes = R.string.nearby_kind_archive;
                break;
            case TEXT:
                labelRes = R.string.nearby_kind_text;
                break;
            case UNKNOWN:
                labelRes = R.string.nearby_kind_other;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return labelRes;
    }

    @NotNull
    public final Tab findTabById(@NotNull List<Tab> tabs, @NotNull String selectedId) {
        Intrinsics.checkNotNullParameter(tabs, "tabs");
        Intrinsics.checkNotNullParameter(selectedId, "selectedId");

        // Returns the first tab whose id equals selectedId, so a duplicate id yields the earlier
        // tab.
        for (Tab tab : tabs) {
            if (Intrinsics.areEqual(tab.getId(), selectedId)) {
                return tab;
            }
        }

        // An unknown id falls back to the first tab, which is the all tab when the list comes from
        // buildTabs. An empty list makes first throw NoSuchElementException.
        return CollectionsKt.first(tabs);
    }

    @NotNull
    public final List<Tab> buildTabs(@NotNull List<ReceivedItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        List<ReceivedItem> saved = new ArrayList<>();

        for (ReceivedItem item : items) {
            if (this.isSavedWithContent(item)) {
                saved.add(item);
            }
        }

        // The all tab's count equals what countSaved returns for the same items.
        final Tab allTab = new Tab("all", R.string.nearby_history_tab_all, null, saved.size());
        FileKindDetector.Kind[] kinds = FileKindDetector.Kind.values();
        Collection<Tab> kindTabs = new ArrayList<>();

        // Kinds are visited in Kind.values() order, and that order becomes the tab order. For
        // example, three saved items detected as two images and one text give all(3), then
        // IMAGE(2) and TEXT(1), while kinds with a zero count get no tab.
        for (FileKindDetector.Kind kind : kinds) {
            int count = 0;
            if (!saved.isEmpty()) {
                for (ReceivedItem item : saved) {
                    // When the count wraps below zero, CollectionsKt.throwCountOverflow() is called.
                    if (FileKindDetector.INSTANCE.detect(item.getName(), item.isText()) == kind && ++count < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }

            Tab kindTab;
            if (count == 0) {
                kindTab = null;
            } else {
                // The tab id is the enum constant name, and the title comes from getKindLabelRes.
                kindTab = new Tab(kind.name(), INSTANCE.getKindLabelRes(kind), kind, count);
            }

            if (kindTab != null) {
                kindTabs.add(kindTab);
            }
        }

        // The all tab always comes first, ahead of the kind tabs.
        return CollectionsKt.plus((Collection) CollectionsKt.listOf(allTab), kindTabs);
    }

    /**
     * The count the file screen shows beside its history entry while a kind tab filters the
     * history: that tab's count; 0 on the "all" tab, which filters nothing.
     */
    public static int disabledCount(@NotNull Tab filter) {
        return filter.getKindOrNull() == null ? 0 : filter.getTotal();
    }

    /**
     * Counts the same items that filterItems shows on the all tab. An int overflow of the counter
     * throws instead of wrapping.
     */
    public final int countSaved(@NotNull List<ReceivedItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        int count = 0;

        if (!items.isEmpty()) {
            for (ReceivedItem item : items) {
                if (this.isSavedWithContent(item) && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
        }

        return count;
    }

    @NotNull
    public final List<ReceivedItem> addOrReplaceItem(@NotNull List<ReceivedItem> existing, @NotNull ReceivedItem item) {
        Intrinsics.checkNotNullParameter(existing, "existing");
        Intrinsics.checkNotNullParameter(item, "item");
        // An item that fails the gate returns the very same list instance, so callers can detect a
        // no-op by identity.
        if (!this.isSavedWithContent(item)) {
            return existing;
        }

        Iterator<ReceivedItem> iterator = existing.iterator();
        int index = 0;

        // Linear search for the first existing entry that isSameItem reports as equal to the new
        // item. index ends as that position, or -1 when none matches.
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            ReceivedItem current = iterator.next();
            if (INSTANCE.isSameItem(current, item)) {
                break;
            }
            index++;
        }

        List<ReceivedItem> result;
        // A match is replaced in place in a copy, keeping its position. Otherwise the item is
        // appended to a new list. For example, with [A, B] and an item matching B the result is
        // [A, item], and with no match it is [A, B, item]. No re-sort happens here.
        if (index >= 0) {
            result = CollectionsKt.toMutableList((Collection) existing);
            result.set(index, item);
        } else {
            result = CollectionsKt.plus((Collection) existing, item);
        }

        return result;
    }
}
