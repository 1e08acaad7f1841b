/*
 * Binds MainActivity's views and click handlers. bind looks up each required view id in source
 * through Finder, casts it into the matching target field, and attaches listeners that forward
 * clicks and item events to target methods. Each view that gets a listener is also kept in a
 * ViewUnbinder, which bind returns. Calling unbind on that object later removes those listeners
 * and nulls the target's fields. bind must run before unbind, and unbind can succeed only once.
 */
package com.rennovex.andisplay.android;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class MainActivity$$ViewBinder<T extends com.rennovex.andisplay.android.MainActivity> implements ViewBinder<T> {

  /**
   * An overriding binder can return its own ViewUnbinder subclass here; bind calls this first and
   * fills in whatever object it returns.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Each findRequiredView fails when the id is absent from source, and its description string
   * names the field and methods that needed it. castView checks the view's type in the same way.
   * The returned unbinder is what the caller must keep in order to release the bindings.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    // This local is reused for every id. Views that need cleanup are copied into the unbinder
    // before the next lookup overwrites it.
    View view;
    // One lookup serves the field and both AdapterView listeners, so the description lists all
    // three uses.
    view = finder.findRequiredView(source, R.id.server_list_view,
        "field 'mServerListView', method 'onServerItemClicked', and method 'onNothingSelected'");
    target.mServerListView = finder.castView(view, R.id.server_list_view, "field 'mServerListView'");
    unbinder.serverListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // p2 is the raw adapter position, which still counts any header rows; the handler on the
      // activity is left to adjust it.
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onServerItemClicked(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Only the nothing-selected callback is bound, so a selection change does nothing.
      @Override public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
      }

      @Override public void onNothingSelected(AdapterView<?> p0) {
        target.onNothingSelected();
      }
    });
    // The connect button gets a field but no listener, so no unbinder slot is needed for it.
    view = finder.findRequiredView(source, R.id.connect_button, "field 'mConnectButton'");
    target.mConnectButton = finder.castView(view, R.id.connect_button, "field 'mConnectButton'");
    view = finder.findRequiredView(source, R.id.refresh_button, "field 'mRefreshButton' and method 'onRefresh'");
    target.mRefreshButton = finder.castView(view, R.id.refresh_button, "field 'mRefreshButton'");
    unbinder.refreshView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before a re-enable it posts
    // has run. Rapid taps therefore give one doClick, and the flag is shared by all such
    // listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefresh();
      }
    });
    view = finder.findRequiredView(source, R.id.manual_server_button, "field 'mManualServerButton' and method 'onInputAddress'");
    target.mManualServerButton = finder.castView(view, R.id.manual_server_button, "field 'mManualServerButton'");
    unbinder.manualServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.scan_upload_button, "field 'mScanUploadButton' and method 'onScanToUpload'");
    target.mScanUploadButton = finder.castView(view, R.id.scan_upload_button, "field 'mScanUploadButton'");
    unbinder.scanUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanToUpload();
      }
    });
    view = finder.findRequiredView(source, R.id.pin_share, "field 'mPinShareButton' and method 'onPinShare'");
    target.mPinShareButton = finder.castView(view, R.id.pin_share, "field 'mPinShareButton'");
    unbinder.pinShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPinShare();
      }
    });
    // The loading container is a field only, so its find and cast are written inline with no
    // unbinder slot.
    target.mLoadingContainer = finder.castView(finder.findRequiredView(source, R.id.loading_container, "field 'mLoadingContainer'"), R.id.loading_container, "field 'mLoadingContainer'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mHistoryListView' and method 'onHistoryItemClicked'");
    target.mHistoryListView = finder.castView(view, R.id.grid_view, "field 'mHistoryListView'");
    unbinder.historyListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onHistoryItemClicked(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.qrcode_state_textview, "field 'mSsidName' and method 'onOpenWifiSettings'");
    target.mSsidName = finder.castView(view, R.id.qrcode_state_textview, "field 'mSsidName'");
    unbinder.ssidNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenWifiSettings();
      }
    });
    target.mHistoryTitleView = finder.castView(finder.findRequiredView(source, R.id.history_title, "field 'mHistoryTitleView'"), R.id.history_title, "field 'mHistoryTitleView'");
    view = finder.findRequiredView(source, R.id.show_more_menu, "field 'mShowMoreMenu' and method 'onShowMoreMenu'");
    target.mShowMoreMenu = finder.castView(view, R.id.show_more_menu, "field 'mShowMoreMenu'");
    unbinder.showMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMoreMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.hide_more_menu, "field 'mHideMoreMenu' and method 'onHideMoreMenu'");
    target.mHideMoreMenu = finder.castView(view, R.id.hide_more_menu, "field 'mHideMoreMenu'");
    unbinder.hideMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHideMoreMenu();
      }
    });
    // This field is typed View, so the found view is stored without castView.
    target.mSearchContainer = finder.findRequiredView(source, R.id.search_container, "field 'mSearchContainer'");
    target.mHistoryContainer = finder.findRequiredView(source, R.id.history_container, "field 'mHistoryContainer'");
    target.mIpEdit = finder.castView(finder.findRequiredView(source, R.id.ip_edit, "field 'mIpEdit'"), R.id.ip_edit, "field 'mIpEdit'");
    target.mPinEdit = finder.castView(finder.findRequiredView(source, R.id.pin_edit, "field 'mPinEdit'"), R.id.pin_edit, "field 'mPinEdit'");
    target.mScanAnimateImageView = finder.castView(finder.findRequiredView(source, R.id.scan_imageview, "field 'mScanAnimateImageView'"), R.id.scan_imageview, "field 'mScanAnimateImageView'");
    target.mScanLayout = finder.findRequiredView(source, R.id.scan_view, "field 'mScanLayout'");
    target.mWaveView = finder.castView(finder.findRequiredView(source, R.id.wave_view, "field 'mWaveView'"), R.id.wave_view, "field 'mWaveView'");
    target.mPin8Edit = finder.castView(finder.findRequiredView(source, R.id.pin_edit_8, "field 'mPin8Edit'"), R.id.pin_edit_8, "field 'mPin8Edit'");
    view = finder.findRequiredView(source, R.id.switch_pin_btn, "field 'mSwitchPinButton' and method 'onSwitchPin'");
    target.mSwitchPinButton = finder.castView(view, R.id.switch_pin_btn, "field 'mSwitchPinButton'");
    unbinder.switchPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchPin();
      }
    });
    // The settings button is bound to onConnect only, with no field. Its unbinder slot is named
    // connectView after that method.
    view = finder.findRequiredView(source, R.id.setting_button, "method 'onConnect'");
    unbinder.connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnect();
      }
    });
    view = finder.findRequiredView(source, R.id.help_view, "method 'onClickHelp'");
    unbinder.helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.search_view, "method 'onSearchIP'");
    unbinder.searchIpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchIP();
      }
    });
    view = finder.findRequiredView(source, R.id.pin_share_confirm, "method 'onClickSharePin'");
    unbinder.shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSharePin();
      }
    });
    // Handing back the unbinder is the caller's only way to undo these bindings.
    return unbinder;
  }

  /**
   * Holds the target and each view that received a listener. unbind can then detach those
   * listeners even after the target's fields are nulled.
   */
  protected static class ViewUnbinder<T extends com.rennovex.andisplay.android.MainActivity> implements Unbinder {
    /**
     * Set to null by unbind; a null here means the bindings are already cleared.
     */
    private T target;

    View serverListView;
    View refreshView;
    View manualServerView;
    View scanUploadView;
    View pinShareView;
    View historyListView;
    View ssidNameView;
    View showMoreView;
    View hideMoreView;
    View switchPinView;
    View connectView;
    View helpView;
    View searchIpView;
    View shareView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so subclasses extend unbindViews instead. A second call finds target null and throws
     * IllegalStateException.
     */
    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // The views must be released while target is still available, because unbindViews writes to
      // its fields.
      unbindViews(target);

      // Clearing target last marks this unbinder as used and drops its reference to the activity.
      this.target = null;
    }

    /**
     * Mirrors bind in the same order. Each of the fourteen listeners set there is removed, and
     * each of the twenty-one fields assigned there is nulled. Views that had no listener only lose
     * their field.
     */
    protected void unbindViews(T target) {
      ((AdapterView<?>) serverListView).setOnItemClickListener(null);
      ((AdapterView<?>) serverListView).setOnItemSelectedListener(null);
      target.mServerListView = null;
      target.mConnectButton = null;
      refreshView.setOnClickListener(null);
      target.mRefreshButton = null;
      manualServerView.setOnClickListener(null);
      target.mManualServerButton = null;
      scanUploadView.setOnClickListener(null);
      target.mScanUploadButton = null;
      pinShareView.setOnClickListener(null);
      target.mPinShareButton = null;
      target.mLoadingContainer = null;
      ((AdapterView<?>) historyListView).setOnItemClickListener(null);
      target.mHistoryListView = null;
      ssidNameView.setOnClickListener(null);
      target.mSsidName = null;
      target.mHistoryTitleView = null;
      showMoreView.setOnClickListener(null);
      target.mShowMoreMenu = null;
      hideMoreView.setOnClickListener(null);
      target.mHideMoreMenu = null;
      target.mSearchContainer = null;
      target.mHistoryContainer = null;
      target.mIpEdit = null;
      target.mPinEdit = null;
      target.mScanAnimateImageView = null;
      target.mScanLayout = null;
      target.mWaveView = null;
      target.mPin8Edit = null;
      switchPinView.setOnClickListener(null);
      target.mSwitchPinButton = null;
      connectView.setOnClickListener(null);
      helpView.setOnClickListener(null);
      searchIpView.setOnClickListener(null);
      shareView.setOnClickListener(null);
    }
  }
}
