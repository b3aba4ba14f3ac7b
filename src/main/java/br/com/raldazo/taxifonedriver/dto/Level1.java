/*
 * Level 1 entry of the option tree; its children, read from niveis2, are Level2 entries.
 */
package br.com.raldazo.taxifonedriver.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Level1 extends Level {

    @SerializedName("niveis2")
    private List<Level2> children;

    @Override
    public List<Level2> getChildren() {
        return children;
    }
}
