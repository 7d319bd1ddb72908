package org.torraro.core.message;

/**
 * Stand-in for the framework's resolved message: its code and text; its type is always "error".
 */
public class Message {

    private final String code;
    private final String desc;

    public Message(String code, String desc) {
        this.code = code;
        this.desc = desc;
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
        return "error";
    }

    @Override
    public String toString() {
        return desc;
    }
}
