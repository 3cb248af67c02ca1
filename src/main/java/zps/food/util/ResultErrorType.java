package zps.food.util;

// Enumeration to represent different error types
public enum ResultErrorType {
    /**
     * The values 0 to 2 match declaration order today. getValue keeps them fixed if the constants
     * are ever reordered, which ordinal() would not.
     */
    FAIL(0),
    NETWORK_ERROR(1),
    UPLOAD_ERROR(2);

    private final int value;

    ResultErrorType(int value) {
        this.value = value;
    }

    // Getter method to retrieve the integer value associated with the enum constant
    public int getValue() {
        return value;
    }
}
