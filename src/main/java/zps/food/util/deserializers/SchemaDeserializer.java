/*
 * Gson deserializer that builds a Schema from a JSON object with the upper-case keys ID, NAME and
 * DESCRIPTION plus an optional ADDITIONAL_DATA object. The three top-level keys are read
 * unconditionally. The nested object becomes an AdditionalData only when it is present and not
 * JSON null; otherwise the Schema gets null data.
 */
package zps.food.util.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import zps.food.util.AdditionalData;
import zps.food.util.Schema;

public class SchemaDeserializer implements JsonDeserializer<Schema> {
    @Override
    public Schema deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // Parse basic fields once
        int id = jsonObject.get("ID").getAsInt();
        String name = jsonObject.get("NAME").getAsString();
        String description = jsonObject.get("DESCRIPTION").getAsString();

        // These defaults matter only inside the ADDITIONAL_DATA branch. When that object is
        // absent, data stays null and they are never used.
        int orgId = 0;
        String orgCertId = null;
        String source = null;

        // Process ADDITIONAL_DATA object if present
        AdditionalData data = null;
        if (jsonObject.has("ADDITIONAL_DATA") && !jsonObject.get("ADDITIONAL_DATA").isJsonNull()) {
            JsonObject additionalJsonObject = jsonObject.getAsJsonObject("ADDITIONAL_DATA");
            // A missing izvor-id yields -1, and a missing izvor or certification key yields null.
            orgId = (additionalJsonObject.get("izvor-id") != null) ? additionalJsonObject.get("izvor-id").getAsInt() : -1;
            source = (additionalJsonObject.get("izvor") != null) ? additionalJsonObject.get("izvor").getAsString() : null;
            orgCertId = (additionalJsonObject.get("oznaka-certifikacijskega-organa") != null) ? additionalJsonObject.get("oznaka-certifikacijskega-organa").getAsString() : orgCertId;

            data = new AdditionalData(orgId,orgCertId,source);
        }

        // Return the Schema object with the parsed values
        return new Schema(id, name, description, data);
    }
}
