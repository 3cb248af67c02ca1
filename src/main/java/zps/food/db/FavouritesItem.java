/*
 * Stores one favourite product as a Room row, tied by groupId to a GroupItem and deleted along
 * with it. The constructor fills every column except itemId, which stays 0 so that insertion
 * assigns the next autoincrement key. getProductRow turns the stored values into a view row, and
 * compareTo orders items by name.
 */
package zps.food.db;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import zps.food.views.ProductRow;

@Entity(
        tableName = "FavouritesItem",
        foreignKeys = @ForeignKey(
                entity = GroupItem.class,
                parentColumns = "groupId",
                childColumns = "groupId",
                onDelete = ForeignKey.CASCADE
        ),
        indices = { @Index(value = "groupId")}
)
public class FavouritesItem implements Comparable<FavouritesItem>  {
    @PrimaryKey(autoGenerate = true)
    public int itemId;
    // Must equal the groupId of an existing group when the item is inserted, or the foreign key
    // makes the insert fail.
    public int groupId;
    public String itemName;
    public int itemType;
    public String barcode;
    public double kj;
    public double kcal;
    public double fat;
    public double fasat;
    // Boxed fields such as chot, prot and fibt may be null and map to nullable columns. Primitive
    // doubles always hold a number.
    public Double chot;
    public double sugar;
    public Double prot;
    public Double fibt;
    public double salt;
    public double vkjStatus;
    public boolean isDrink;
    public boolean isAlcohol;
    public boolean containsAlcohol;
    public Double alcoholContent;
    public boolean containsCaffeine;
    public Double caffeineContent;
    public boolean containsSweeteners;

    public FavouritesItem(int groupId, String barcode, String itemName, int itemType, double kj, double kcal, double fat, double fasat, Double chot, double sugar, Double prot, Double fibt, double salt, double vkjStatus, boolean isDrink, boolean isAlcohol, boolean containsAlcohol, Double alcoholContent, boolean containsCaffeine, Double caffeineContent, boolean containsSweeteners) {
        this.groupId = groupId;
        this.barcode = barcode;
        this.itemName = itemName;
        this.itemType = itemType;
        this.kj = kj;
        this.kcal = kcal;
        this.fat = fat;
        this.fasat = fasat;
        this.chot = chot;
        this.sugar = sugar;
        this.prot = prot;
        this.fibt = fibt;
        this.salt = salt;
        this.vkjStatus = vkjStatus;
        this.isDrink = isDrink;
        this.isAlcohol = isAlcohol;
        this.containsAlcohol = containsAlcohol;
        this.alcoholContent = alcoholContent;
        this.containsCaffeine = containsCaffeine;
        this.caffeineContent = caffeineContent;
        this.containsSweeteners = containsSweeteners;
    }
    // The arguments follow ProductRow's parameter order, which differs from this constructor's:
    // barcode comes before groupId, and kj and kcal come after the nutrients. Any reordering must
    // be checked against ProductRow.
    public ProductRow getProductRow(Context context) {
        return new ProductRow(context, barcode, groupId, itemName, itemType, fat, fasat, chot, sugar, prot, fibt, salt, kj, kcal, vkjStatus, isDrink, isAlcohol, containsAlcohol, alcoholContent, containsCaffeine, caffeineContent, containsSweeteners);
    }

    @Override
    public int compareTo(FavouritesItem o) {
        // Orders case-sensitively by UTF-16 code units, so "Zebra" sorts before "apple" because
        // 'Z' is 90 and 'a' is 97. A null itemName on either item throws NullPointerException.
        return itemName.compareTo(o.itemName);
    }
}
