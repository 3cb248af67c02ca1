/*
 * Provides a single-page menu for an info dialog and wires each of its nine menu entries to a
 * shared ViewPager2. The constructor receives the pager, the SliderAdapter whose pages hold the
 * info content, and the dot container. MyViewHolder looks up the nine entries and their labels
 * once per inflated page, and onBindViewHolder attaches the click handlers and underlines the
 * labels. Tapping entry k puts the slider into the pager in place of its current adapter, jumps to
 * slider page k and reveals the dots.
 */
package zps.food.ui.misc;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import zps.food.R;

public class SingleAdapter extends RecyclerView.Adapter<SingleAdapter.MyViewHolder> {

    /**
     * These three views come from the code that creates the adapter, and every click handler below
     * writes to them rather than to anything in the holder.
     */
    ViewPager2 vp2InfoContent;
    SliderAdapter sliderAdapter;
    LinearLayout llDotContainer;

    public SingleAdapter(ViewPager2 vp2InfoContent, SliderAdapter sliderAdapter, LinearLayout llDotContainer) {
        this.vp2InfoContent = vp2InfoContent;
        this.sliderAdapter = sliderAdapter;
        this.llDotContainer = llDotContainer;
    }

    /**
     * Holds two index-aligned arrays: menuItems[k] is the tappable container for entry k and
     * tvMenuItems[k] is its label, looked up by the ids menuItem0 to menuItem8 and tvMenuItem0 to
     * tvMenuItem8.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout[] menuItems = new ConstraintLayout[9];
        TextView[] tvMenuItems = new TextView[9];

        public MyViewHolder(final View view){
            super(view);
            menuItems[0] = view.findViewById(R.id.menuItem0);
            menuItems[1] = view.findViewById(R.id.menuItem1);
            menuItems[2] = view.findViewById(R.id.menuItem2);
            menuItems[3] = view.findViewById(R.id.menuItem3);
            menuItems[4] = view.findViewById(R.id.menuItem4);
            menuItems[5] = view.findViewById(R.id.menuItem5);
            menuItems[6] = view.findViewById(R.id.menuItem6);
            menuItems[7] = view.findViewById(R.id.menuItem7);
            menuItems[8] = view.findViewById(R.id.menuItem8);

            tvMenuItems[0] = view.findViewById(R.id.tvMenuItem0);
            tvMenuItems[1] = view.findViewById(R.id.tvMenuItem1);
            tvMenuItems[2] = view.findViewById(R.id.tvMenuItem2);
            tvMenuItems[3] = view.findViewById(R.id.tvMenuItem3);
            tvMenuItems[4] = view.findViewById(R.id.tvMenuItem4);
            tvMenuItems[5] = view.findViewById(R.id.tvMenuItem5);
            tvMenuItems[6] = view.findViewById(R.id.tvMenuItem6);
            tvMenuItems[7] = view.findViewById(R.id.tvMenuItem7);
            tvMenuItems[8] = view.findViewById(R.id.tvMenuItem8);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself; this
        // one layout carries all nine entries.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_info_home,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Entry k maps to slider position k. The adapter is set before setCurrentItem so the index
        // applies to the slider's pages; for example, tapping menuItems[3] shows the slider's
        // fourth page. The dots are made visible only in these handlers, so they stay as the
        // caller left them until an entry is tapped.
        holder.menuItems[0].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(0);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[1].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(1);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[2].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(2);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[3].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(3);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[4].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(4);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[5].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(5);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[6].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(6);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[7].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(7);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        holder.menuItems[8].setOnClickListener(view -> {
            vp2InfoContent.setAdapter(sliderAdapter);
            vp2InfoContent.setCurrentItem(8);
            llDotContainer.setVisibility(View.VISIBLE);
        });

        // OR-ing in the underline flag keeps the label's other paint flags, and repeating it on a
        // rebind leaves the flags unchanged.
        for(int i=0; i<holder.tvMenuItems.length; i++) {
            //style the underline of the text
            holder.tvMenuItems[i].setPaintFlags(holder.tvMenuItems[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }


    }

    @Override
    public int getItemCount() {
        // There is always exactly one page, which is why onBindViewHolder never reads position.
        return 1;
    }

}
