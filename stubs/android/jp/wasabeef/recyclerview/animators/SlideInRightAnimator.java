// Stand-in for the RecyclerView animators library: the default item animator, with added rows sliding in from the right and removed rows sliding out to it.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SlideInRightAnimator extends DefaultItemAnimator {

    private final Map<RecyclerView.ViewHolder, Animator> slides = new HashMap<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        // Waits off screen to the right until its fade-in starts.
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth());
        return result;
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        slide(item, 0f, getAddDuration());
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        stopSlide(item);
    }

    @Override
    public void onRemoveStarting(RecyclerView.ViewHolder item) {
        slide(item, item.itemView.getRootView().getWidth(), getRemoveDuration());
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        stopSlide(item);
    }

    private void slide(RecyclerView.ViewHolder holder, float toX, long duration) {
        Animator running = slides.remove(holder);
        if (running != null) {
            running.cancel();
        }
        Animator animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_X, holder.itemView.getTranslationX(), toX);
        animator.setDuration(duration);
        slides.put(holder, animator);
        animator.start();
    }

    /** Ends the holder's slide and puts its view back in place, as the default animator does with alpha. */
    private void stopSlide(RecyclerView.ViewHolder holder) {
        Animator animator = slides.remove(holder);
        if (animator != null) {
            animator.cancel();
        }
        holder.itemView.setTranslationX(0f);
    }
}
