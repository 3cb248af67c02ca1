/*
 * Room entity for a favourites group in GroupsTable. Because groupId is generated on insert, a
 * freshly constructed item holds 0 until it is read back by name.
 */
package zps.food.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "GroupsTable")
public class GroupItem {
	@PrimaryKey(autoGenerate = true)
	@NonNull
	@ColumnInfo(name = "GroupId")
	public int groupId;

	@ColumnInfo(name = "GroupName")
	public String groupName;

	@ColumnInfo(name = "GroupDescription")
	@Nullable
	public String description;

	public GroupItem(String groupName, @Nullable String description) {
		this.groupName = groupName;
		this.description = description;
	}
}
