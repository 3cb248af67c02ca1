/*
 * Supplies the info pages shown in a ViewPager2, one page per entry of two parallel arrays of
 * string resource ids. getItemViewType picks the title-only layout for the page whose title is
 * info_menu_0_title and the title-plus-body layout for every other page. onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it from Titles[position] and, for
 * normal pages only, Body[position].
 */
package zps.food.ui.misc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zps.food.R;

public class SliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SPECIAL = 0; //for the first menu item
    private static final int VIEW_TYPE_NORMAL = 1; //for the rest of the menu items
    /**
     * Titles sets the page count. Body is indexed by the same position, so it needs an entry at
     * every normal position, while the special page's Body entry is never read.
     */
    int[] Titles;
    int[] Body;


    public SliderAdapter(int[] titles, int[] body) {
        this.Titles = titles;
        this.Body = body;
    }

    public static class SpecialViewHolder extends RecyclerView.ViewHolder {
        TextView tvInfoItemTitle;


        public SpecialViewHolder(final View view){
            super(view);
            tvInfoItemTitle = view.findViewById(R.id.tvInfoItemTitle);

        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvInfoItemTitle, tvInfoItemBody;


        public MyViewHolder(final View view){
            super(view);
            tvInfoItemTitle = view.findViewById(R.id.tvInfoItemTitle);
            tvInfoItemBody = view.findViewById(R.id.tvInfoItemBody);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The choice is made by resource id, not by position. With titles {info_menu_0_title, X},
        // position 0 is special and position 1 is normal; moving that title to another index moves
        // the special layout with it.
        if (Titles[position] == R.string.info_menu_0_title) {
            // Set view type to special for the first menu item
            return VIEW_TYPE_SPECIAL;
        }
        else { //normal view type
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_SPECIAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_info_special_item_1, parent, false);
            return new SpecialViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_info_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, final int position) {
        // Dispatches on the holder class that onCreateViewHolder produced for this position's view
        // type.
        if (holder2 instanceof SpecialViewHolder) {
            SpecialViewHolder holder = (SpecialViewHolder) holder2;
            holder.tvInfoItemTitle.setText(Titles[position]);
        }
        else if (holder2 instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) holder2;
            holder.tvInfoItemTitle.setText(Titles[position]);
            holder.tvInfoItemBody.setText(Body[position]);
        }
    }

    @Override
    public int getItemCount() {
        return Titles.length;
    }
}
