/*
 * Binds the four view fields of a LocalContentAdapter.ContentHolder from a row's views and returns
 * an Unbinder that clears them again. bind finds each view by id through the Finder, casts it to
 * the field's type and assigns it. The Unbinder holds the same target until unbind nulls all four
 * fields.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.R;

public class LocalContentAdapter$ContentHolder$$ViewBinder<T extends LocalContentAdapter.ContentHolder> implements ViewBinder<T>
{
  @Override public Unbinder bind(final Finder finder, final T target, Object source)
  {
    LocalContentHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_filename, "field 'filename'");
    target.filename = finder.castView(view, R.id.tv_filename, "field 'filename'");
    view = finder.findRequiredView(source, R.id.iv_folder, "field 'folder'");
    target.folder = finder.castView(view, R.id.iv_folder, "field 'folder'");
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.iv_arrow, "field 'arrow'");
    // The duration field comes from item_video_time, so any row layout used with this holder must
    // contain that id or binding fails here with the quoted field name.
    view = finder.findRequiredView(source, R.id.item_video_time, "field 'duration'");
    target.duration = finder.castView(view, R.id.item_video_time, "field 'duration'");
    return unbinder;
  }

  protected LocalContentHolderUnbinder<T> createUnbinder(T target)
  {
    return new LocalContentHolderUnbinder<T>(target);
  }

  protected static class LocalContentHolderUnbinder<T extends LocalContentAdapter.ContentHolder> implements Unbinder
  {
    private T target;

    protected LocalContentHolderUnbinder(T target)
    {
      this.target = target;
    }

    @Override public final void unbind()
    {
      // After the first unbind the target is null, so a second call throws and each Unbinder works
      // only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseFields(target);
      target = null;
    }

    protected void releaseFields(T target)
    {
      target.filename = null;
      target.folder = null;
      target.arrow = null;
      target.duration = null;
    }
  }
}
