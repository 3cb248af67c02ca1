package zps.food.util;

// One entry of a product's SCHEMAS (quality or eco schemes), as SchemaDeserializer reads it
public class Schema {
    private final int id;
    private final String name;
    private final String description;
    private final AdditionalData additionalData;

    public Schema(int id, String name, String description, AdditionalData data) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.additionalData = data;
    }

    public String getNAME() {
        return name;
    }

    public AdditionalData getADDITIONAL_DATA() {
        return additionalData;
    }
}
