/*
 * Animates a linear indeterminate progress indicator. An ObjectAnimator drives ANIMATION_FRACTION
 * from 0 to 1 every 333 ms and repeats without end. Each value reaches setFraction, which
 * recomputes the inherited segments array, rotates colors and invalidates the drawable. The repeat
 * listener advances colorIndex and sets restartPending, which shiftColors consumes. cancel does
 * nothing until show has created the animator.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

public final class LinearIndeterminateAnimator extends IndicatorDrawableDelegate<ObjectAnimator> {

  public static final int FIRST_LINE_DURATION = 667;
  public static final int ANIMATOR_DURATION = 333;

  public ObjectAnimator animator;
  public float fraction;
  public boolean restartPending;
  public Interpolator2 interpolator;
  public int colorIndex = 1;
  public final IndicatorSpec spec;

  public LinearIndeterminateAnimator(@NonNull LinearProgressIndicatorSpec spec) {
    super(3);
    this.spec = spec;
    interpolator = new Interpolator2();
  }

  private float getFraction() {
    return fraction;
  }

  @UiThread
  public void setFraction(float fraction) {
    this.fraction = fraction;
    // Converts the fraction to elapsed milliseconds within one cycle, e.g. 0.5 gives (int) 166.5 =
    // 166.
    int duration = (int) (fraction * ANIMATOR_DURATION);
    updateSegments(duration);
    shiftColors();
    drawable.invalidateSelf();
  }

  @Override
  public void registerAnimationCallback(@Nullable AnimationHost.AnimationCallback callback) {

  }

  @Override
  public void cancel() {
    if (animator != null) {
      animator.cancel();
    }
  }

  @Override
  public void show() {
    setupAnimator();
    reset();
    animator.start();
  }

  @Override
  public void hide() {

  }

  @Override
  public void onDetach() {

  }

  @Override
  public void resetAnimation() {
    reset();
  }

  private void setupAnimator() {
    if (animator == null) {
      animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0, 1);
      animator.setDuration(ANIMATOR_DURATION);
      // A null interpolator makes the animator linear; easing is applied per segment by
      // Interpolator2 instead.
      animator.setInterpolator(null);
      animator.setRepeatCount(ObjectAnimator.INFINITE);
      animator.addListener(
          new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
              super.onAnimationRepeat(animation);
              // Wraps around the palette: with three colors, index 2 becomes (2 + 1) % 3 = 0.
              colorIndex = (colorIndex + 1) % spec.colors.length;
              restartPending = true;
            }
          });
    }
  }

  @UiThread
  public void reset() {
    // Marks a color shift as due, so the first qualifying frame after reset pulls in
    // spec.colors[1].
    restartPending = true;
    colorIndex = 1;
    Arrays.fill(colors,
        ColorUtils.withAlpha(spec.colors[0], drawable.getAlpha()));
  }

  public final void shiftColors() {
    // Skips unless a restart is pending and segments[3] is below 1; the flag stays set until such
    // a frame arrives.
    if (!restartPending || segments[3] >= 1) {
      return;
    }
    // Colors move back one slot before slot 0 takes the new color, so each slot inherits the
    // previous slot's color.
    colors[2] = colors[1];
    colors[1] = colors[0];
    colors[0] =
        ColorUtils.withAlpha(spec.colors[colorIndex],
            drawable.getAlpha());
    restartPending = false;
  }

  private void updateSegments(int animatorDuration) {
    segments[0] = 0;
    float head = computeSegment(animatorDuration, 0, FIRST_LINE_DURATION);
    segments[1] =
        segments[2] = interpolator.getInterpolation(head);

    // The second line trails the first by 333/667 of the first line's duration.
    segments[3] =
        segments[4] = interpolator.getInterpolation(head + 0.49925038f);
    // The first and last entries pin the span to 0 and 1, while entries 1-2 and 3-4 hold the two
    // interpolated positions.
    segments[5] = 1;
  }

  public static final Property<LinearIndeterminateAnimator, Float> ANIMATION_FRACTION =
      new Property<LinearIndeterminateAnimator, Float>(Float.class, "animationFraction") {

		@Override
		public Float get(LinearIndeterminateAnimator animator) {
			return animator.getFraction();
		}

		@Override
		public void set(LinearIndeterminateAnimator animator, Float value) {
			animator.setFraction(value);
		}
	};
}
