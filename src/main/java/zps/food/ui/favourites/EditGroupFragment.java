package zps.food.ui.favourites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zps.food.R;
import zps.food.db.AppDatabase;
import zps.food.db.FavouritesDao;
import zps.food.db.GroupItem;

/**
 * Form for creating a new group or editing an existing one. The mode depends on which constructor
 * was used: a non-null group name means edit mode. Changes are written through the parent
 * fragment, then the fragment pops itself off the back stack.
 */
public class EditGroupFragment extends Fragment {

    private final FavouritesFragment PARENT;
    private FavouritesDao DB_DAO;
    private EditText groupNameInput, groupDescInput;
    private TextView confirmButton;
    private GroupItem editedGroup = null;
    private String groupName = null;

    /**
     * The system re-creates fragments through this constructor, after a rotation or in a restored
     * process. MainActivity empties the fragment back stack when it is re-created, so such a form
     * closes before it has a view, and needs no parent.
     */
    public EditGroupFragment() {
        this(null);
    }

    public EditGroupFragment(FavouritesFragment parent) {
        PARENT = parent;
    }

    public EditGroupFragment(FavouritesFragment parent, String groupName) {
        PARENT = parent;
        this.groupName = groupName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_group, container, false);
        // Opened here, not when the fragment is built: a restored process builds it before
        // MainActivity opens the database.
        DB_DAO = AppDatabase.getDatabase(requireContext()).favouritesDao();

        final TextView fragmentTitle = view.findViewById(R.id.edit_group_title);
        groupNameInput = view.findViewById(R.id.edit_group_group_name_input);
        groupDescInput = view.findViewById(R.id.edit_group_group_desc_input);
        confirmButton = view.findViewById(R.id.edit_group_button_confirm);

        // If editing an existing group (assumed that not existing group does not have group name)
        if (groupName != null) {
            LiveData<GroupItem> groupItem = DB_DAO.getGroupItemByName(groupName);
            // Fills the inputs from the stored group, then switches the title and button to edit
            // wording.
            groupItem.observe(getViewLifecycleOwner(), new Observer<GroupItem>() {
                @Override
                public void onChanged(GroupItem group) {
                    editedGroup = group;
                    groupNameInput.setText(editedGroup.groupName);
                    groupDescInput.setText(editedGroup.description);
                    confirmButton.setText(R.string.fragment_edit_group_button_save);
                    fragmentTitle.setText(R.string.fragment_edit_group_title_edit);
                    // Detaches after the first delivery, so later database changes, including the
                    // update this form writes, never overwrite what the user is typing.
                    groupItem.removeObserver(this);
                }
            });
        }

        /**
         * Update database given new information or add a new group if no old one available
         */

        confirmButton.setOnClickListener(view1 -> updateGroup());



        /**
         * Destroy fragment
         */
        view.findViewById(R.id.edit_group_button_back).setOnClickListener(view1 -> {
            InputMethodManager imm = (InputMethodManager) groupNameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(groupNameInput.getWindowToken(), 0); // Hide keyboard on going back
            requireActivity().onBackPressed();
        });

        return view;
    }

    /**
     * Update group in database with user inputted values
     */
    private void updateGroup() {
        // If group name input is empty
        if (groupNameInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.toast_empty_group_name, Toast.LENGTH_SHORT).show();
        } else if (groupNameInput.getText().toString().equals(getResources().getString(R.string.favourites_selected_group_all))) { // If group name tries to override default
            Toast.makeText(getContext(), R.string.toast_invalid_group_name, Toast.LENGTH_SHORT).show();
        } else {
            String name = groupNameInput.getText().toString();
            String description = groupDescInput.getText().toString();
            // The duplicate check is skipped when an edited group keeps its own name. Otherwise
            // saving without renaming would be rejected as "already exists".
            if ((editedGroup == null || !editedGroup.groupName.equals(name)) && PARENT.favouritesManager.groupExists(name)) {
                Toast.makeText(requireContext(), R.string.toast_group_already_exists, Toast.LENGTH_SHORT).show();
            } else {
                // If arguments passed on creation represented a group that is being edited
                if (editedGroup != null) {
                    // If new name, rename database items for that group
                    if (!editedGroup.groupName.equals(name)) {
                        // This must run before editedGroup.groupName is overwritten below, because
                        // the old name is what lets the parent find and rename the group's
                        // entries.
                        PARENT.updateGroups(name, editedGroup.groupName, editedGroup.groupId);
                    }
                    editedGroup.groupName = name;
                    editedGroup.description = description;
                    // The row update runs on a separate thread instead of the main thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> DB_DAO.updateGroupItem(editedGroup));
                    executor.shutdown();
                } else {
                    PARENT.favouritesManager.addGroup(name, description);
                    // groupName is always null on this path, so the parent treats the call as a
                    // pure addition. -1 means there is no existing group id.
                    PARENT.updateGroups(name, groupName, -1);
                }
                // Close fragment
                InputMethodManager imm = (InputMethodManager) groupNameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before popping, otherwise it would stay open over the
                // favourites screen.
                imm.hideSoftInputFromWindow(groupNameInput.getWindowToken(), 0); // Hide keyboard on going back
                requireActivity().onBackPressed();
            }
        }
    }
}
