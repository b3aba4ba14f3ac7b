/*
 * Level 2 entry of the option tree; its children, read from unidades, are Unit entries.
 */
package br.com.raldazo.taxifonedriver.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Level2 extends Level {

    @SerializedName("unidades")
    private List<Unit> children;

    @Override
    public List<Unit> getChildren() {
        return children;
    }
}
