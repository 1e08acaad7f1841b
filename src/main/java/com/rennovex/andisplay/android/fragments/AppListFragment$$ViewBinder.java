/*
 * Binds the views of AppListFragment's layout to its fields and routes clicks on eight buttons to
 * sendControlEventCmd, and the returned unbinder later undoes both. bind looks each view up by id
 * in the source, casts it into the target field, keeps a reference in the unbinder and sets a
 * debouncing click listener. FragmentUnbinder keeps the target until unbind, which removes the
 * listeners and nulls the fields once; a second unbind throws.
 */
package com.rennovex.andisplay.android.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.R;

public class AppListFragment$$ViewBinder<T extends AppListFragment> implements ViewBinder<T> {
  /**
   * Protected so a subclass can return its own FragmentUnbinder subclass and extend the cleanup.
   */
  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  /**
   * findRequiredView fails if an id is absent from source, so the layout must contain all nine
   * ids; the description strings name the field and method in that error.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.appListView, "field 'appListView'");
    target.appListView = finder.castView(view, R.id.appListView, "field 'appListView'");
    // The unbinder keeps its own reference to the view so it can still remove the listener after
    // it nulls the fragment's field.
    view = finder.findRequiredView(source, R.id.Power, "field 'mPowerBtn' and method 'sendControlEventCmd'");
    target.mPowerBtn = finder.castView(view, R.id.Power, "field 'mPowerBtn'");
    unbinder.powerView = view;
    // Butter Knife's debouncing listener ignores clicks that follow one another before it
    // re-enables itself on the main thread, so quick repeated taps produce one command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam casts the clicked View to the Button that sendControlEventCmd expects; that
        // method then tells the eight buttons apart by id.
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.Apps, "field 'mAppsBtn' and method 'sendControlEventCmd'");
    target.mAppsBtn = finder.castView(view, R.id.Apps, "field 'mAppsBtn'");
    unbinder.appsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.VolumeMinus, "field 'mVolumeMinusBtn' and method 'sendControlEventCmd'");
    target.mVolumeMinusBtn = finder.castView(view, R.id.VolumeMinus, "field 'mVolumeMinusBtn'");
    unbinder.volumeMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.VolumePlus, "field 'mVolumePlusBtn' and method 'sendControlEventCmd'");
    target.mVolumePlusBtn = finder.castView(view, R.id.VolumePlus, "field 'mVolumePlusBtn'");
    unbinder.volumePlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.Write, "field 'mWriteBtn' and method 'sendControlEventCmd'");
    target.mWriteBtn = finder.castView(view, R.id.Write, "field 'mWriteBtn'");
    unbinder.writeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.home, "field 'mHomeBtn' and method 'sendControlEventCmd'");
    target.mHomeBtn = finder.castView(view, R.id.home, "field 'mHomeBtn'");
    unbinder.homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.Mute, "field 'mMuteBtn' and method 'sendControlEventCmd'");
    target.mMuteBtn = finder.castView(view, R.id.Mute, "field 'mMuteBtn'");
    unbinder.muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.Menu, "field 'mMenuBtn' and method 'sendControlEventCmd'");
    target.mMenuBtn = finder.castView(view, R.id.Menu, "field 'mMenuBtn'");
    unbinder.menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendControlEventCmd(finder.castParam(p0, "doClick", 0, "sendControlEventCmd", 0));
      }
    });
    // The returned unbinder holds the target and the eight button views; appListView has no
    // listener, so only its field needs clearing later.
    return unbinder;
  }

  /**
   * Keeps the target and every button view so unbind can undo exactly what bind set.
   */
  protected static class FragmentUnbinder<T extends AppListFragment> implements Unbinder {
    private T target;

    View powerView;
    View appsView;
    View volumeMinusView;
    View volumePlusView;
    View writeView;
    View homeView;
    View muteView;
    View menuView;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    /**
     * Runs only from unbind, after the null check; it nulls all nine fields and detaches each
     * listener. Protected so a subclass can add cleanup.
     */
    protected void unbindViews(T target) {
      target.appListView = null;

      // Removing the listener drops the anonymous listener's references to the fragment and the
      // finder, so the view no longer reaches them.
      powerView.setOnClickListener(null);
      target.mPowerBtn = null;

      appsView.setOnClickListener(null);
      target.mAppsBtn = null;

      volumeMinusView.setOnClickListener(null);
      target.mVolumeMinusBtn = null;

      volumePlusView.setOnClickListener(null);
      target.mVolumePlusBtn = null;

      writeView.setOnClickListener(null);
      target.mWriteBtn = null;

      homeView.setOnClickListener(null);
      target.mHomeBtn = null;

      muteView.setOnClickListener(null);
      target.mMuteBtn = null;

      menuView.setOnClickListener(null);
      target.mMenuBtn = null;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // target doubles as the bound flag: null means unbind already ran, so a second call throws
      // instead of touching fields that are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      // Cleared only after unbindViews returns, so if that call throws the target stays set and
      // unbind can be attempted again.
      this.target = null;
    }
  }
}
