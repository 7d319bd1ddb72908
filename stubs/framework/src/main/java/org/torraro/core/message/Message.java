package org.torraro.core.message;

/**
 * Stand-in for the framework's resolved message: its code, text and type.
 */
public class Message {

    private final String code;
    private final String desc;
    private final String type;

    public Message(String code, String desc) {
        this(code, desc, "error");
    }

    public Message(String code, String desc, String type) {
        this.code = code;
        this.desc = desc;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String desc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return desc;
    }
}
