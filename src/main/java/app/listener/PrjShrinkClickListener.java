package app.listener;

import android.view.View;

import com.jalnetor.intelligentclass.activity.PrjScreenFragment;
import com.jalnetor.intelligentclass.activity.PrjScreenFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;

/**
 * PrjScreenFragment_ViewBinding中的点击监听，将点击事件转交给PrjScreenFragment
 */
public class PrjShrinkClickListener extends DebouncingOnClickListener {

    public final PrjScreenFragment fragment;

    /**
     * The view binding is accepted but not stored. Only the fragment is kept.
     */
    public PrjShrinkClickListener(PrjScreenFragment_ViewBinding viewBinding, PrjScreenFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The base class drops rapid repeat taps, and the clicked view goes on unchanged.
     */
    @Override
    public void doClick(View v) {
        fragment.onClick(v);
    }
}
