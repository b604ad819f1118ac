package com.cydefen.sdk;

/**
 * How a metric's values are rolled up over time; getValue() is the code sent in "RollUps".
 */
public enum RollUpCode {
    ROLLUP_LATEST(0),
    ROLLUP_MIN(1),
    ROLLUP_MAX(2),
    ROLLUP_SUM(3),
    ROLLUP_COUNT(4);

    private final int value;

    private RollUpCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
