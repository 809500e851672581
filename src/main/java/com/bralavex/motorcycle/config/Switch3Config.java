package com.bralavex.motorcycle.config;

/**
 * A row of three choices, Left, Mid and Right, each with its label and the code sent and replied.
 */
public class Switch3Config extends SegmentConfig {

    public enum Value {
        Left, Mid, Right
    }

    public Switch3Config(String name, String label, String label1, String code1, String label2, String code2,
                         String label3, String code3, Value initial, String code) {
        super(name, label, new String[]{label1, label2, label3}, new String[]{code1, code2, code3},
                initial.ordinal(), code, null);
    }
}
