package br.com.raldazo.taxifonedriver.valueobject;

import java.util.List;

/**
 * A driver profile item sent by the server (ConfigMessage.profileItems). type is one of string,
 * number, boolean ("1"/"0"), array (one of items), phone, date or cpf.
 */
public class TypedPref {

    private String name;
    private String type;
    private String value;
    private List<String> items;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getItems() {
        return items;
    }
}
