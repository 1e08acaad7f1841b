/*
 * Binds the three view fields of an AudioListAdapter.ContentHolder from a row's views and returns
 * an Unbinder that clears them again. bind looks up each view by id through the Finder, casts it
 * to the field's type and stores it on the target. The returned Unbinder keeps that same target
 * until unbind nulls the fields.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rennovex.andisplay.R;

public class AudioListAdapter$ContentHolder$$ViewBinder<T extends AudioListAdapter.ContentHolder> implements ViewBinder<T>
{
  @Override public Unbinder bind(final Finder finder, final T target, Object source)
  {
    AudioContentHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required: the quoted description names the field in the error raised when the
    // row lacks that id.
    view = finder.findRequiredView(source, R.id.tv_filename, "field 'filename'");
    target.filename = finder.castView(view, R.id.tv_filename, "field 'filename'");
    view = finder.findRequiredView(source, R.id.iv_folder, "field 'folder'");
    target.folder = finder.castView(view, R.id.iv_folder, "field 'folder'");
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.iv_arrow, "field 'arrow'");
    return unbinder;
  }

  protected AudioContentHolderUnbinder<T> createUnbinder(T target)
  {
    return new AudioContentHolderUnbinder<T>(target);
  }

  protected static class AudioContentHolderUnbinder<T extends AudioListAdapter.ContentHolder> implements Unbinder
  {
    private T target;

    protected AudioContentHolderUnbinder(T target)
    {
      this.target = target;
    }

    @Override public final void unbind()
    {
      // A second unbind finds target null and throws, so each Unbinder can be used only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseFields(target);
      target = null;
    }

    protected void releaseFields(T target)
    {
      target.filename = null;
      target.folder = null;
      target.arrow = null;

    }
  }
}
